/*
 * Shows the user's feed-like notifications as a list with one row per liked feed item, using the
 * likes returned by the data model's feed-like query. The likesLoader computed value turns that
 * query result into a map from feed-item id to its likers, copies the map's key order into
 * sectionKeys, and schedules a UI update. UpdateRunnable then shows or hides the empty layout and
 * tells the adapter the data changed. The adapter reads both the map and sectionKeys by position,
 * so the two must stay in the same order. Pull-to-refresh restarts the query, observes it again
 * and clears the loader's map.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.feed.UpdateItemHelper;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ContactLike;
import com.norvanor.chat.ContactRequest;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FeedsLikesNotificationActivity extends BaliChildActivity {
    SafeValidator config;
    private FrameLayout emptyLayout;
    /**
     * Only one update is queued at a time; it is volatile because scheduleUpdate and
     * UpdateRunnable both read and clear it.
     */
    private volatile Runnable pendingUpdate;
    /**
     * Feed-item ids in the map's insertion order; row N of the list is the item
     * sectionKeys.get(N). It is null until likesLoader first finishes a compute.
     */
    ArrayList<String> sectionKeys;
    /**
     * At most 1000 likes are requested; restart() is called on this same request before each
     * pull-to-refresh query.
     */
    private final ContactRequest feedQuery = new ContactRequest().limit(Long.valueOf(1000));
    private ObservableList<ContactLike> feedsResult;
    /**
     * Side length in pixels of each liker avatar added in bind, read once from the application
     * resources.
     */
    final int avatarSize = Alaskaki.getInstance().getResources().getDimensionPixelSize(R.dimen.feeds_list_item_contact_title_avatar_size);
    ImageFetcher imageLoader;
    /**
     * Bound to the looper of the thread that constructs the activity, so updates posted through it
     * run on that thread.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private SwipeRefreshLayout refreshLayout;
    private SelectableRecyclerAdapter<ContactLike> adapter;
    private RecyclerView feedsList;
    private ToolbarStyler toolbarHelper = null;
    /**
     * Timestamp of the local user's newest Avatar feed message, or -1 when there is none or the
     * recent-update list is null or empty.
     */
    final ComputedValue<Long> avatarTimeLoader = new ComputedValue() {
        @Override
        protected final Object compute() throws ObservableException {
            long latestAvatarTime = -1;
            List<FeedMessage> messages = (List) Alaskaki.getDataModel().observeRecentUpdate().get();
            if (!(messages == null || messages.isEmpty())) {
                for (FeedMessage message : messages) {
                    // Keeps the running maximum over messages that are Avatar updates by the local
                    // user; for example, such messages at 100 and 250 give 250, and any other
                    // message type leaves the value unchanged.
                    latestAvatarTime = (message.contentType != FeedMessage.ContentType.Avatar || !message.userUri.equals(Alaskaki.getDataModel().getLocalUri()) || message.timestamp <= latestAvatarTime) ? latestAvatarTime : message.timestamp;
                }
            }
            return Long.valueOf(latestAvatarTime);
        }
    };
    /**
     * Builds the map of feed-item id to its likers that the adapter and the click listener read;
     * it also updates sectionKeys and schedules the list update.
     */
    final ComputedValue<LinkedHashMap<String, ArrayList<ContactLike>>> likesLoader = new ComputedValue() {
        // Kept across computes, so results add to what is already grouped; refresh() clears it and
        // dispose() sets it to null.
        private LinkedHashMap<String, ArrayList<ContactLike>> groupedLikes = new LinkedHashMap();

        // Groups the likes by feed item, keeping one like per user.
        @Override
        protected final Object compute() throws ObservableException {
            // The map is rebuilt after dispose() set it to null, so a later compute does not fail
            // on it.
            if (this.groupedLikes == null) {
                this.groupedLikes = new LinkedHashMap();
            }
            // While the query is missing or still pending, the map is returned as it is and
            // sectionKeys is not touched.
            if (!(FeedsLikesNotificationActivity.this.feedsResult == null || FeedsLikesNotificationActivity.this.feedsResult.isPending())) {
                for (ContactLike contactLike : (List<ContactLike>) (List) FeedsLikesNotificationActivity.this.feedsResult.get()) {
                    // A like is used when it exists or was made by a user other than the local
                    // one.
                    boolean unlike = contactLike.exists == TriState.YES || !contactLike.userUri.equals(Alaskaki.getDataModel().getLocalUri());
                    if (unlike) {
                        boolean existedRecord;
                        Iterator iterator;
                        FeedMessage message = Alaskaki.getDataModel().getRecentUpdate(contactLike.recentUpdateId);
                        // The feed item must exist or still have at least one like; otherwise the
                        // like is dropped.
                        if (message.exists == TriState.YES || message.likeCount >= 1) {
                            ContactLike cachedLike = (ContactLike) contactLike.copy();
                            if (this.groupedLikes.containsKey(contactLike.recentUpdateId)) {
                                // A negative like count removes the whole group for that item.
                                if (message.likeCount < 0) {
                                    this.groupedLikes.remove(contactLike.recentUpdateId);
                                } else {
                                    // A user already in the group is not added again. For example,
                                    // likes by u1, u2 and u1 on item X give the group [u1, u2].
                                    existedRecord = false;
                                    iterator = ((ArrayList) this.groupedLikes.get(contactLike.recentUpdateId)).iterator();
                                    while (iterator.hasNext()) {
                                        if (((ContactLike) iterator.next()).userUri.equals(contactLike.userUri)) {
                                            existedRecord = true;
                                            break;
                                        }
                                    }
                                    if (!existedRecord) {
                                        ((ArrayList) this.groupedLikes.get(contactLike.recentUpdateId)).add(cachedLike);
                                    }
                                }
                            } else {
                                ArrayList<ContactLike> contactLikes = new ArrayList();
                                contactLikes.add(contactLike);
                                this.groupedLikes.put(contactLike.recentUpdateId, contactLikes);
                            }
                        }
                    }
                }
                // Taken from the map's key set, so it has the same insertion order the adapter
                // depends on.
                FeedsLikesNotificationActivity.this.sectionKeys = new ArrayList(this.groupedLikes.keySet());
                // Runs the list update on the handler's thread with no delay, replacing any update
                // still queued.
                FeedsLikesNotificationActivity.this.scheduleUpdate(0);
            }
            return this.groupedLikes;
        }

        @Override
        public final void dispose() {
            this.groupedLikes = null;
            super.dispose();
        }

        @Override
        public final void refresh() {
            // Emptying the map first means the next compute groups only the likes returned by the
            // new query.
            this.groupedLikes.clear();
            Alaskaki.getAppModel();
            // Resets the global "hasNewFeedNotification" property to false on each refresh.
            Alaskaki.getDataModel().sendGlobalProperty("hasNewFeedNotification", Boolean.valueOf(false));
            super.refresh();
        }
    };

    /**
     * One row per map entry. Every row uses view type 0 and is bound by a LikedFeedBinder.
     */
    final class FeedsLikesAdapter extends SelectableRecyclerAdapter {

        // Opens the list of users who liked the feed item at the given position.
        class LikersClickListener implements View.OnClickListener {
            final int position;

            LikersClickListener(int position) {
                this.position = position;
            }

            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(FeedsLikesNotificationActivity.this, FeedsLikesContactDetailActivity.class);
                ArrayList<String> userIds = new ArrayList();
                // Looks up the row's likers through sectionKeys, so the list matches the row shown
                // at this position.
                ArrayList<ContactLike> contactList = (ArrayList) ((LinkedHashMap) FeedsLikesNotificationActivity.this.likesLoader.get()).get(FeedsLikesNotificationActivity.this.sectionKeys.get(this.position));
                if (!(contactList == null || contactList.isEmpty())) {
                    Iterator iterator = contactList.iterator();
                    while (iterator.hasNext()) {
                        ContactLike contactLike = (ContactLike) iterator.next();
                        if (!TextUtils.isEmpty(contactLike.userUri)) {
                            userIds.add(contactLike.userUri);
                        }
                    }
                    // The detail screen opens only when at least one liker has a non-empty user
                    // URI, and gets the URIs as a string array under "bbm.com.feedLikeUserList".
                    if (!userIds.isEmpty()) {
                        Bundle contactDetailArguments = new Bundle();
                        contactDetailArguments.putStringArray("bbm.com.feedLikeUserList", (String[]) userIds.toArray(new String[userIds.size()]));
                        intent.putExtras(contactDetailArguments);
                        FeedsLikesNotificationActivity.this.startActivity(intent);
                    }
                }
            }
        }

        class LikedFeedBinder implements ItemBinder {
            public InlineImageTextView contentView;
            public View rootView;
            public ObservingImageView imageView;
            public LinearLayout avatarContainer;
            public TextView titleView;
            /**
             * True while the image is enlarged; the image click handler and recycle() read it to
             * know whether to collapse.
             */
            public boolean toggled;

            LikedFeedBinder() {
            }

            @Override
            public final View createView(LayoutInflater inflater, ViewGroup parent) {
                // The row is inflated with attachToRoot false, so the RecyclerView adds it to the
                // parent itself.
                this.rootView = inflater.inflate(R.layout.item_liked_feeds, parent, false);
                this.contentView = (InlineImageTextView) this.rootView.findViewById(R.id.liked_feeds_content);
                this.titleView = (TextView) this.rootView.findViewById(R.id.liked_feeds_title_date);
                this.avatarContainer = (LinearLayout) this.rootView.findViewById(R.id.liked_feeds_avatar_container);
                this.imageView = (ObservingImageView) this.rootView.findViewById(R.id.liked_feeds_imageView);
                return this.rootView;
            }

            @Override
            public final void bind(Object item, int position) throws ObservableException {
                UserProfile user;
                // Positions outside sectionKeys are ignored, which leaves the row as recycle()
                // left it.
                if (position >= 0 && position < FeedsLikesNotificationActivity.this.sectionKeys.size() && FeedsLikesNotificationActivity.this.likesLoader != null) {
                    ArrayList<ContactLike> likes = (ArrayList) ((LinkedHashMap) FeedsLikesNotificationActivity.this.likesLoader.get()).get(FeedsLikesNotificationActivity.this.sectionKeys.get(position));
                    if (likes != null && !likes.isEmpty()) {
                        int i;
                        ContactLike firstLikeItem;
                        // Avatars from an earlier bind are removed before new ones are added.
                        this.avatarContainer.removeAllViews();
                        int counter = 0;
                        Iterator iterator = likes.iterator();
                        // At most four liker avatars are shown
                        while (iterator.hasNext()) {
                            ContactLike likeItem = (ContactLike) iterator.next();
                            AvatarView avatar = new AvatarView(FeedsLikesNotificationActivity.this);
                            // Each AvatarView shows the liker's user record from the data model,
                            // sized to avatarSize in both directions.
                            avatar.setContent(Alaskaki.getDataModel().getUser(likeItem.userUri));
                            avatar.setLayoutParams(new LinearLayout.LayoutParams(FeedsLikesNotificationActivity.this.avatarSize, FeedsLikesNotificationActivity.this.avatarSize));
                            this.avatarContainer.addView(avatar);
                            i = counter + 1;
                            counter = i;
                            if (i == 4) {
                                break;
                            }
                        }
                        // The text, date and click handlers all come from the first like in the
                        // group.
                        firstLikeItem = (ContactLike) likes.get(0);
                        // Nothing past the avatars is bound unless the first like and its feed
                        // item both exist.
                        if (firstLikeItem != null && firstLikeItem.exists == TriState.YES) {
                            FeedMessage feedMsg = Alaskaki.getDataModel().getRecentUpdate(firstLikeItem.recentUpdateId);
                            if (feedMsg.exists == TriState.YES) {
                                Alaskaki.getAppModel();
                                user = Alaskaki.getDataModel().getUser(firstLikeItem.userUri);
                                // The number of likers other than the first. For example, three
                                // likers give 2, so the plural text gets 2 and the first liker's
                                // name.
                                i = likes.size() - 1;
                                String nameText = ConversationText.rawName(user);
                                String contentString = "";
                                // Only the Avatar and SharedPhoto cases make the image visible.
                                this.imageView.setVisibility(View.GONE);
                                switch (feedMsg.contentType) {
                                    case PersonalMessage:
                                        // With no other likers, the one-person string is used;
                                        // otherwise the plural string is chosen by that count.
                                        if (i == 0) {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getString(R.string.one_person_liked_item_content_status_text, new Object[]{nameText, feedMsg.text});
                                        } else {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getResources().getQuantityString(R.plurals.multipersons_liked_item_content_status_text, i, new Object[]{Integer.valueOf(i), nameText, feedMsg.text});
                                        }
                                        if (!TextUtils.isEmpty(contentString)) {
                                            this.contentView.setText(contentString);
                                            break;
                                        }
                                        break;
                                    case DisplayName:
                                        if (i == 0) {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getString(R.string.one_person_liked_item_content_name_text, new Object[]{nameText, feedMsg.text});
                                        } else {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getResources().getQuantityString(R.plurals.multipersons_liked_item_content_name_text, i, new Object[]{Integer.valueOf(i), nameText, feedMsg.text});
                                        }
                                        if (!TextUtils.isEmpty(contentString)) {
                                            this.contentView.setText(contentString);
                                            break;
                                        }
                                        break;
                                    case Avatar:
                                        if (i == 0) {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getString(R.string.one_person_liked_item_content_avatar_text, new Object[]{nameText});
                                        } else {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getResources().getQuantityString(R.plurals.multipersons_liked_item_content_avatar_text, i, new Object[]{Integer.valueOf(i), nameText});
                                        }
                                        // The newest local avatar time, which this branch compares
                                        // with the message time.
                                        Long latestAvatarTime = FeedsLikesNotificationActivity.this.avatarTimeLoader.get();
                                        // Only the current avatar gets a preview
                                        if (latestAvatarTime.longValue() != -1 && feedMsg.timestamp >= latestAvatarTime.longValue()) {
                                            this.imageView.setVisibility(View.VISIBLE);
                                            this.imageView.setObservableImage(Alaskaki.getDataModel().getAvatarForUser(Alaskaki.getDataModel().getUser(Alaskaki.getDataModel().getLocalUri())));
                                        }
                                        if (!TextUtils.isEmpty(contentString)) {
                                            this.contentView.setText(contentString);
                                            break;
                                        }
                                        break;
                                    case SharedPhoto:
                                        if (i == 0) {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getString(R.string.one_person_liked_item_content_shared_photo_text, new Object[]{nameText});
                                        } else {
                                            contentString = FeedsLikesNotificationActivity.this.getApplicationContext().getResources().getQuantityString(R.plurals.multipersons_liked_item_content_shared_photo_text, i, new Object[]{Integer.valueOf(i), nameText});
                                        }
                                        // Without an image loader or a photo path the image stays
                                        // hidden and the path is logged.
                                        if (FeedsLikesNotificationActivity.this.imageLoader == null || TextUtils.isEmpty(feedMsg.path)) {
                                            Logger.info("FeedsLikeNotification: cannot load the image path=%s", feedMsg.path);
                                        } else {
                                            this.imageView.setVisibility(View.VISIBLE);
                                            FeedsLikesNotificationActivity.this.imageLoader.loadImage(feedMsg.path, this.imageView);
                                        }
                                        if (!TextUtils.isEmpty(contentString)) {
                                            this.contentView.setText(contentString);
                                            break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The row's date is the first like's timestamp, formatted by
                                // TimeFormatter.
                                this.titleView.setText(TimeFormatter.formatDate(FeedsLikesNotificationActivity.this.getApplicationContext(), firstLikeItem.timestamp));
                                // Each click flips the image between its enlarged and collapsed
                                // sizes, tracked by toggled.
                                this.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        if (LikedFeedBinder.this.toggled) {
                                            UpdateItemHelper.collapseImageView(LikedFeedBinder.this.imageView, FeedsLikesAdapter.this.context, true);
                                            LikedFeedBinder.this.toggled = false;
                                            return;
                                        }
                                        UpdateItemHelper.resizeImageView(LikedFeedBinder.this.imageView, FeedsLikesAdapter.this.context, true);
                                        LikedFeedBinder.this.toggled = true;
                                    }
                                });
                                // Tapping the row opens the list of everyone who liked this item.
                                this.rootView.setOnClickListener(new LikersClickListener(position));
                            }
                        }
                    }
                }
            }

            @Override
            public final void recycle() {
                // Clears the avatars, the texts and the image so a recycled row shows nothing from
                // its previous item.
                this.avatarContainer.removeAllViews();
                this.contentView.setText("");
                this.titleView.setText("");
                // An enlarged image is collapsed before reuse, so the next item starts at the
                // normal size.
                if (this.toggled) {
                    UpdateItemHelper.collapseImageView(this.imageView, FeedsLikesAdapter.this.context, true);
                    this.toggled = false;
                }
                this.imageView.clear();
            }
        }

        public FeedsLikesAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public final int getItemCount() {
            // The row count is the number of feed items in the map.
            if (FeedsLikesNotificationActivity.this.likesLoader != null) {
                return ((LinkedHashMap) FeedsLikesNotificationActivity.this.likesLoader.get()).size();
            }
            return 0;
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final long getItemId(int position) {
            // The id is the hash code of the row's first like, or 0 when there is no loader.
            ContactLike likeContact = getLike(position);
            if (likeContact != null) {
                return likeContact.hashCode();
            }
            return 0;
        }

        @Override
        public final ItemBinder<ContactLike> createItemHolder(ViewGroup parent, int viewType) {
            return new LikedFeedBinder();
        }

        @Override
        public final Object getItem(int position) {
            return getLike(position);
        }

        // The first like of the feed item in the given section
        private ContactLike getLike(int position) {
            ContactLike contactLike = null;
            if (FeedsLikesNotificationActivity.this.likesLoader != null) {
                // Assumes sectionKeys has this position and the group has at least one like.
                contactLike = (ContactLike) ((ArrayList) ((LinkedHashMap) FeedsLikesNotificationActivity.this.likesLoader.get()).get(FeedsLikesNotificationActivity.this.sectionKeys.get(position))).get(0);
            }
            return contactLike;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are injected before the layout and the views that use them are set up.
        getActivityComponent().inject(this);
        setContentView(R.layout.feeds_details_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.toolbarHelper = new ToolbarStyler(this, toolbar);
        this.toolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.nav_channels_tab_notifications));
        this.emptyLayout = (FrameLayout) findViewById(R.id.likes_items_empty_layout);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.liked_feed_swipe_refresh_layout);
        if (this.refreshLayout != null) {
            this.refreshLayout.setColorSchemeColors(Color.WHITE);
            this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipRrefreshLayoutProgressBackgroundColor);
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A pull restarts the query, observes its new result and refreshes the loader;
                    // refresh() also clears the grouped map.
                    if (FeedsLikesNotificationActivity.this.feedQuery != null && FeedsLikesNotificationActivity.this.likesLoader != null) {
                        FeedsLikesNotificationActivity.this.feedQuery.restart();
                        FeedsLikesNotificationActivity.this.feedsResult = Alaskaki.getDataModel().observeFeedLike(FeedsLikesNotificationActivity.this.feedQuery);
                        FeedsLikesNotificationActivity.this.likesLoader.refresh();
                    }
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.feedsList = (RecyclerView) findViewById(R.id.liked_feeds_list);
        if (this.feedsList != null) {
            this.feedsList.setLayoutManager(layoutManager);
            // Starts observing the likes that likesLoader groups; it is set before the adapter is
            // attached.
            this.feedsResult = Alaskaki.getDataModel().observeFeedLike(this.feedQuery);
            ImageCache.Config feedImageCacheConfig = new ImageCache.Config();
            // The image cache may use a quarter of the memory cache budget.
            feedImageCacheConfig.setMemCacheSizePercent(0.25f);
            this.imageLoader = new ImageFetcher(this, -1);
            this.imageLoader.fadeIn = false;
            this.imageLoader.loadPlaceholderResource(R.drawable.default_sponsor_ad);
            this.imageLoader.setCacheParams(feedImageCacheConfig);
            this.adapter = new FeedsLikesAdapter(this, this.feedsList);
            this.feedsList.setAdapter(this.adapter);
            // Pull-to-refresh is only enabled while the top of the list is visible
            this.feedsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Runs on every scroll and turns pull-to-refresh on or off.
                    RecyclerView.LayoutManager layoutManager = FeedsLikesNotificationActivity.this.feedsList.getLayoutManager();
                    SwipeRefreshLayout swipeLayout = FeedsLikesNotificationActivity.this.refreshLayout;
                    boolean enabled = false;
                    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        View firstVisible = linearManager.findViewByPosition(linearManager.findFirstCompletelyVisibleItemPosition());
                        // A first fully visible row at position 0, or no such row (taken as -1),
                        // counts as the top of the list.
                        if ((firstVisible == null ? -1 : linearManager.getPosition(firstVisible)) <= 0) {
                            enabled = true;
                        }
                    }
                    swipeLayout.setEnabled(enabled);
                }
            });
        }
    }

    // Posts a list update, replacing any update still pending.
    protected final void scheduleUpdate(int delay) {
        // Removing the queued runnable first means several quick calls lead to one update.
        if (this.pendingUpdate != null) {
            this.handler.removeCallbacks(this.pendingUpdate);
            this.pendingUpdate = null;
        }
        this.pendingUpdate = new UpdateRunnable();
        this.handler.postDelayed(this.pendingUpdate, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter = null;
        }
        // Disposing both loaders ends their computes, and likesLoader also drops its map.
        if (this.likesLoader != null) {
            this.likesLoader.dispose();
        }
        if (this.avatarTimeLoader != null) {
            this.avatarTimeLoader.dispose();
        }
        if (this.imageLoader != null) {
            // The image cache is flushed before the fetcher is dropped.
            this.imageLoader.flushCache();
            this.imageLoader = null;
        }
    }

    // Refreshes the list and empty view; retries later while the list is busy.
    private final class UpdateRunnable implements Runnable {
        @Override
        public final void run() {
            // Cleared first, so a scheduleUpdate made while this runs queues a new update.
            FeedsLikesNotificationActivity.this.pendingUpdate = null;
            // Nothing happens unless the list, adapter, empty layout and refresh layout are all
            // present.
            if (FeedsLikesNotificationActivity.this.feedsList != null && FeedsLikesNotificationActivity.this.adapter != null
                    && FeedsLikesNotificationActivity.this.emptyLayout != null && FeedsLikesNotificationActivity.this.refreshLayout != null) {
                // Shows the empty layout only when there are no sections, and hides it otherwise.
                FeedsLikesNotificationActivity.this.emptyLayout.setVisibility(FeedsLikesNotificationActivity.this.sectionKeys.isEmpty() ? View.VISIBLE : View.GONE);
                // Any pull-to-refresh spinner is stopped once the data arrives.
                FeedsLikesNotificationActivity.this.refreshLayout.setRefreshing(false);
                // While the list is computing its layout, the data-set change is not sent; the
                // update is posted again every 50 ms until it is done.
                if (FeedsLikesNotificationActivity.this.feedsList.isComputingLayout()) {
                    FeedsLikesNotificationActivity.this.scheduleUpdate(50);
                } else {
                    FeedsLikesNotificationActivity.this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
