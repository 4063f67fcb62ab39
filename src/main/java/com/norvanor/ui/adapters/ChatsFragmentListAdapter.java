/*
 * Binds each row of a derived list into a chat list item and keys it by the row's name. createView
 * inflates one layout for every row, and bindView fills that layout according to the row's
 * concrete type. Contact rows build avatars and names from the model. Badge rows look up their
 * group in the group store. Promotion rows load the sponsor picture and record an ad action. After
 * the type branch, shared steps set the title weight from the unread flag, then the subtitle and
 * the date.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdRepository;
import com.norvanor.ads.AdViewabilityTracker;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MultiAvatarView;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.c.ListRow;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chats tab: one-to-one and multi-person chats, group chats, group restores and
 * ads, each shown with its avatar, title, last line and time.
 */
public final class ChatsFragmentListAdapter extends ObservableValueAdapter<ListRow, String> {
    private final Activity activity;
    private final BbmdsModel model;
    private final GroupStore groupStore;
    private final LegacyImageLoader avatarLoader;
    /**
     * Handed to each AdViewabilityTracker made for a promotion that is not yet viewed.
     */
    private final ListVisibilityTracker visibleRange;

    public ChatsFragmentListAdapter(DerivedList<ListRow> rows, Activity activity, BbmdsModel model, GroupStore groupStore,
            LegacyImageLoader avatarLoader, ListVisibilityTracker visibleRange, boolean newBubble) {
        super(rows);
        this.activity = activity;
        this.model = model;
        this.groupStore = groupStore;
        this.avatarLoader = avatarLoader;
        this.visibleRange = visibleRange;
    }

    @Override
    protected String getKey(ListRow row) {
        // Two rows with the same name produce the same key.
        return row.name;
    }

    @Override
    protected View createView(int position, View convertView, ViewGroup parent) {
        // This method does not look at convertView; each call inflates a fresh view, and
        // attachToRoot is false so the parent is not attached here.
        return LayoutInflater.from(this.activity).inflate(R.layout.list_item_chat, parent, false);
    }

    @Override
    protected void bindView(View view, ListRow row) throws ObservableException {
        MultiAvatarView avatar = (MultiAvatarView) view.findViewById(R.id.chat_photo);
        InlineImageTextView title = (InlineImageTextView) view.findViewById(R.id.chat_title);
        InlineImageTextView message = (InlineImageTextView) view.findViewById(R.id.chat_message);
        TextView date = (TextView) view.findViewById(R.id.chat_date);
        // Both in-call views are hidden on every bind, and no branch below shows them again.
        view.findViewById(R.id.is_in_call_icon).setVisibility(View.GONE);
        view.findViewById(R.id.in_call_progress_chats_tab).setVisibility(View.GONE);
        // Only contact and badge rows set unread, so every other row type always gets a
        // normal-weight title.
        boolean unread = false;
        // Each branch replaces this with its own text only when the row's subtitle is empty, so a
        // non-empty row subtitle always wins.
        String subtitle = row.subtitle;
        if (row instanceof ListRow.ContactRow) {
            ChatConversation conversation = ((ListRow.ContactRow) row).contact;
            // The subject names the chat; without one the participants' names are joined by ", ".
            List<UserProfile> users = new ArrayList<UserProfile>(conversation.participants.size());
            StringBuilder names = new StringBuilder();
            for (String participant : conversation.participants) {
                UserProfile user = this.model.getUser(participant);
                users.add(user);
                names.append(names.length() > 0 ? ", " : "").append(ConversationText.rawName(user));
            }
            // The avatar depends on the participant count. Zero uses the default drawable, one
            // passes that single profile, and three passes the list of all three profiles.
            if (users.isEmpty()) {
                avatar.setContent(this.activity.getResources().getDrawable(R.drawable.default_avatar));
            } else if (users.size() == 1) {
                avatar.setContent(users.get(0));
            } else {
                avatar.setContent(users);
            }
            // With no subject and participants named A and B, the title is "A, B". With no subject
            // and no participants, it is the empty-chat string.
            title.setText(!TextUtils.isEmpty(conversation.subject) ? conversation.subject
                    : names.length() > 0 ? names.toString() : this.activity.getString(R.string.chats_empty_chat));
            subtitle = TextUtils.isEmpty(subtitle) ? conversation.lastMessage : subtitle;
            // For example, three unread messages make the title bold.
            unread = conversation.numUnreadMessages > 0;
        } else if (row instanceof ListRow.BadgeRow) {
            Chat chat = ((ListRow.BadgeRow) row).source;
            // The group found here supplies both the avatar and the name used in the title.
            GroupSettings group = this.groupStore.getGroup(chat.groupUri);
            avatar.setContent(group);
            // A default group chat shows the group name; other chats add their subject.
            title.setText(chat.groupDefault ? group.name
                    : this.activity.getString(R.string.chats_group_chat_item_title, group.name, chat.subject));
            subtitle = TextUtils.isEmpty(subtitle) ? chat.latestMessage : subtitle;
            unread = chat.unread;
        } else if (row instanceof ListRow.PlaceholderRow) {
            String name = ((ListRow.PlaceholderRow) row).source.name;
            avatar.setContent(this.activity.getResources().getDrawable(R.drawable.group_restore_in_progress));
            // Placeholder rows set no subtitle of their own, so they show the row's subtitle, if
            // any.
            title.setText(TextUtils.isEmpty(name) ? this.activity.getString(R.string.groups_unknown_name) : name);
        } else if (row instanceof ListRow.GroupRow) {
            // A sponsored chat row: the sponsor, its picture and the promotion's text. Showing it is
            // the ad's impression (Rendered); it counts as viewed once the row is fully on screen.
            Promotion promotion = ((ListRow.GroupRow) row).source;
            title.setText(promotion.sponsorName);
            subtitle = TextUtils.isEmpty(subtitle) ? promotion.description : subtitle;
            this.avatarLoader.loadImage(promotion.sponsorImage, avatar.getImageView());
            // This runs on every bind of the row, so binding the same promotion again records
            // Rendered again.
            Alaskaki.getSessionModel().adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Rendered, AdRepository.EventFactory.TrackAd.AdContext.Banner);
            if (!promotion.viewed) {
                // A new tracker is created on each bind while viewed is false, and no reference to
                // it is kept here.
                new AdViewabilityTracker(promotion, view, this.visibleRange);
            }
        } else if (row instanceof ListRow.MessageRow) {
            title.setText(((ListRow.MessageRow) row).source.title);
            subtitle = TextUtils.isEmpty(subtitle) ? ((ListRow.MessageRow) row).source.body : subtitle;
        }
        // The typeface is set on every bind, so a reused view that was bold becomes normal again
        // when the new row is read.
        title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        message.setText(subtitle);
        // Rows without a time, such as restores, show no date.
        date.setText(row.timestamp > 0 ? TimeFormatter.formatDate(this.activity, row.timestamp) : "");
    }

    /**
     * Stops and forgets the monitors of the bound rows.
     */
    public void release() {
        reset();
    }
}
