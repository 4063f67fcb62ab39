/*
 * Lists the contacts who liked a feed update and opens a chat with whichever row is tapped. Given
 * a feed update id, it queries likes through the data model, and a monitor copies each liker's URI
 * into likedContacts once the query is no longer pending. Given a ready list of URIs, it shows
 * those, and a list of exactly one skips the screen and opens that chat. The monitor runs between
 * onResume and onPause and is stopped in onDestroy, while the adapter reads likedContacts
 * directly.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.ContactLike;
import com.norvanor.chat.ContactRequest;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.util.ChatLauncher;

import java.util.ArrayList;
import java.util.Arrays;

public class FeedsLikesContactDetailActivity extends BaliWatchedActivity {

    /**
     * Every likes query from this screen asks for at most 1000 likes.
     */
    private final ContactRequest contactsRequest = new ContactRequest().limit(Long.valueOf(1000L));
    private SelectableRecyclerAdapter<String> adapter;
    /**
     * User URIs backing the adapter, in the order they arrived; the monitor only appends to it.
     */
    private ArrayList<String> likedContacts;
    /**
     * Stays null in list mode, which both the monitor and onResume treat as nothing to watch.
     */
    private ObservableList<ContactLike> likesQuery = null;
    private ConditionalMonitor likesTask = new ConditionalMonitor() {
        // Returns false while the query is pending, so nothing is copied early. Once results are
        // in, it adds each non-empty URI not already listed, refreshes the list and reports done.
        // Example: likes from a, b and a again add just a and b.
        @Override
        public final boolean isSatisfied() throws ObservableException {
            if (likesQuery == null) {
                return true;
            }
            if (likesQuery.isPending()) {
                return false;
            }
            for (ContactLike like : likesQuery.getItems()) {
                String uri = like.userUri;
                if (!TextUtils.isEmpty(uri) && !likedContacts.contains(uri)) {
                    likedContacts.add(uri);
                }
            }
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_likes_contacts);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.liked_contacts_listView);
        Bundle extras = getIntent().getExtras();
        // No extras at all means nothing to show, so the screen closes before any view is wired.
        if (extras == null) {
            finish();
        } else {
            final String feedUpdateId = extras.getString("liked feed update id");
            if (TextUtils.isEmpty(feedUpdateId)) {
                // Without a feed update id the likers must come as a string array; if that is
                // absent too, the screen closes.
                String[] extraList = extras.getStringArray("bbm.com.feedLikeUserList");
                if (extraList == null) {
                    finish();
                    return;
                }
                likedContacts = new ArrayList<>(Arrays.asList(extraList));
                // One liker needs no list: the chat opens straight away and this screen closes.
                if (likedContacts.size() == 1) {
                    ChatLauncher.open(this, likedContacts.get(0));
                    finish();
                    return;
                }
            } else {
                likedContacts = new ArrayList<>();
                // Scopes the shared request to this update; the 1000-like limit set at
                // construction still applies.
                contactsRequest.feedUpdateId = com.google.common.base.Optional.of(feedUpdateId);
                likesQuery = Alaskaki.getDataModel().observeFeedLike(contactsRequest);
                likesTask.start();
            }
            setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getResources().getString(R.string.title_activity_feeds_likes_contacts));
            adapter = new LikedContactsAdapter(this, recyclerView);
            LinearLayoutManager layoutManger = new LinearLayoutManager(this);
            layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManger);
            recyclerView.addItemDecoration(new DividerItemDecoration(this));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the monitor after a pause only in query mode and only when it is not already
        // running, so list mode never starts it.
        if (likesQuery != null && !likesTask.running) {
            likesTask.start();
        }
    }

    @Override
    public void onPause() {
        if (likesTask.running) {
            likesTask.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (likesTask != null) {
            likesTask.stop();
            likesTask = null;
        }
        super.onDestroy();
    }

    final class LikedContactsAdapter extends SelectableRecyclerAdapter {
        @Override
        public final Object getItem(int position) {
            // Returns null for an empty list; otherwise position must be within range.
            return likedContacts.isEmpty() ? null : likedContacts.get(position);
        }

        public LikedContactsAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as ids, so an id follows the row rather than the contact.
            return position;
        }

        @Override
        public final int getItemCount() {
            return likedContacts.isEmpty() ? 0 : likedContacts.size();
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final ItemBinder<String> createItemHolder(ViewGroup parent, int viewType) {
            return new ItemBinder<String>() {
                AvatarView avatarView;
                InlineImageTextView nameView;
                TextView statusView;
                View rowView;

                @Override
                public final void bind(String item, int position) throws ObservableException {
                    // Rows with a negative position or an empty URI are left unchanged, keeping
                    // whatever a previous bind put in the recycled views.
                    if (position >= 0 && !TextUtils.isEmpty(item)) {
                        UserProfile theUser = Alaskaki.getDataModel().getUser(item);

                        nameView.setText(ConversationText.rawName(theUser));

                        String statusText = ConversationText.getContactStatusText(FeedsLikesContactDetailActivity.this, theUser);
                        statusView.setText(statusText);

                        avatarView.setContent(theUser);
                        final UserProfile profile = theUser;
                        // The listener captures this bind's profile, so rebinding a recycled row
                        // replaces it with the new contact's.
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                ChatLauncher.open(FeedsLikesContactDetailActivity.this, profile.uri);
                            }
                        });
                    }
                }

                @Override
                public final View createView(LayoutInflater inflater, ViewGroup parent) {
                    // Inflates with the parent's context rather than the inflater passed in, and
                    // with attachToRoot false, leaving attachment to the RecyclerView.
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_contact, parent, false);
                    avatarView = (AvatarView) rowView.findViewById(R.id.liked_contact_avatar_view);
                    nameView = (InlineImageTextView) rowView.findViewById(R.id.liked_contact_name);
                    statusView = (InlineImageTextView) rowView.findViewById(R.id.liked_contact_status);
                    return rowView;
                }

                @Override
                public final void recycle() {
                    // Releases the avatar only; the text views are overwritten on the next bind.
                    avatarView.recycle();
                }
            };
        }
    }
}
