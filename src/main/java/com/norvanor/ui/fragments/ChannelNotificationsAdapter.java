/*
 * Fills the channel-notification grid, which has day headers. Each header item is a Long count of
 * days ago. bindItem reads the channel URI, post id and optional trigger comment id from a
 * notification's JSON data. It resolves the channel and, when there is one, the comment. It then
 * picks the image and text by notification type and attaches the fragment's click listener and a
 * delete listener. channelAvatar and bindPostImage share one LRU drawable cache of 20 entries,
 * keyed by channel URI, user URI or notification id.
 */
package com.norvanor.ui.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelNotification;
import com.norvanor.chat.ChannelNotification.NotificationType;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PostComment;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.fragments.ChannelNotificationsFragment.NotificationViewHolder;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.PipeJoiner;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;

import org.json.JSONException;

final class ChannelNotificationsAdapter extends StickyHeaderGridAdapter {
    final ChannelNotificationsFragment fragment;

    ChannelNotificationsAdapter(ChannelNotificationsFragment fragmentRef, Context context, Value source, TaskExecutor executor) {
        super(context, source, executor);
        fragment = fragmentRef;
    }

    /**
     * LruCache counts each entry as size 1 by default, so at most 20 drawables are kept. The least
     * recently used entry is evicted first, whichever of the three key kinds it has.
     */
    private final android.support.v4.util.LruCache<String, Value<DrawableHolder>> drawableCache = new android.support.v4.util.LruCache<>(20);

    @Override
    protected final Object getKey(Object item) {
        return ((ChannelNotification) item).id;
    }

    @Override
    protected final void bindHeader(View view, Object item) throws ObservableException {
        Long daysAgo = (Long) item;
        ListHeaderView header = (ListHeaderView) view;
        // 0 gives the "today" label and 1 gives "yesterday"; any other count is formatted into the
        // "past" string, for example 4.
        String leftLabel = daysAgo.longValue() == 0 ? fragment.context.getResources().getString(R.string.notifications_subtitle_today) : daysAgo.longValue() == 1 ? fragment.context.getResources().getString(R.string.notifications_subtitle_yesterday) : String.format(fragment.context.getResources().getString(R.string.notifications_subtitle_past), new Object[]{daysAgo});
        header.setLeftLabel(leftLabel);
        // The right label shows the date that many days before now, using 86,400,000 ms per day.
        // For example, daysAgo 3 subtracts 259,200,000 ms from the current time.
        header.setRightLabel(DateFormatUtils.formatDateTime(fragment.context, System.currentTimeMillis() - (daysAgo.longValue() * 86400000), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
    }

    @Override
    protected final void bindItem(View view, Object item) throws ObservableException {
        PostComment postComment = null;
        ChannelNotification notificationItem = (ChannelNotification) item;
        NotificationViewHolder holder = (NotificationViewHolder) view.getTag(R.id.view_holder);
        String channelUri = null;
        String postId = null;
        String commentId = null;
        try {
            // getString throws when channelUri or postId is missing, and the fields after the
            // failing one are then not read. optString returns an empty string for a missing
            // triggerCommentId.
            channelUri = notificationItem.data.getString("channelUri");
            postId = notificationItem.data.getString("postId");
            commentId = notificationItem.data.optString("triggerCommentId");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
        // The view is reset before anything else, so a bind that stops early leaves no image, text
        // or click handlers from an earlier bind of this view.
        holder.imageView.clear();
        holder.titleText.setText("");
        holder.imageView.setOnClickListener(null);
        holder.titleText.setOnClickListener(null);
        holder.deleteButton.setOnClickListener(null);
        // If the channel is unknown or does not exist yet, the row stays cleared and no listeners
        // are set.
        if (channel != null && channel.exists == TriState.YES) {
            // When a trigger comment id is present, the comment is looked up by the channel URI,
            // post id and comment id joined with PipeJoiner. If the comment is unknown or not
            // confirmed to exist, the row stays blank with no listeners.
            if (!StringUtils.isEmpty(commentId)) {
                postComment = Alaskaki.getDataModel().getComment(PipeJoiner.join(channel.uri, postId, commentId));
                if (postComment == null || postComment.exists != TriState.YES) {
                    return;
                }
            }
            if (notificationItem.type == NotificationType.FavoriteChannelPost) {
                holder.imageView.setObservableImage(channelAvatar(channel));
                // With a count of 1, the single form is used with the channel name. Otherwise the
                // multiple form gets the name and the count.
                holder.titleText.setText(notificationItem.count == 1 ? String.format(fragment.context.getResources().getString(R.string.notification_content_favourite_single), new Object[]{channel.name}) : String.format(fragment.context.getResources().getString(R.string.notification_content_favourite_multiple), new Object[]{channel.name, Long.valueOf(notificationItem.count)}));
            } else if (notificationItem.type == NotificationType.CommentOnPost) {
                // A comment posted as the channel shows the channel avatar. Other comments use the
                // sender's avatar or the comment's images.
                if (postComment.fromChannel) {
                    holder.imageView.setObservableImage(channelAvatar(channel));
                } else {
                    bindPostImage(holder, postComment, notificationItem.id);
                }
                holder.titleText.setText(notificationItem.count == 1 ? String.format(fragment.context.getResources().getString(R.string.notification_content_comment_on_post_single), new Object[]{postComment.userName}) : String.format(fragment.context.getResources().getString(R.string.notification_content_comment_on_post_multiple), new Object[]{Long.valueOf(notificationItem.count)}));
            } else if (notificationItem.type == NotificationType.CommentOnComments) {
                if (postComment.fromChannel) {
                    holder.imageView.setObservableImage(channelAvatar(channel));
                } else {
                    bindPostImage(holder, postComment, notificationItem.id);
                }
                String title;
                // For a single comment, the name shown is the channel's if it posted as the
                // channel, otherwise the commenter's.
                if (notificationItem.count == 1) {
                    if (postComment.fromChannel) {
                        title = channel.name;
                    } else {
                        title = postComment.userName;
                    }
                    title = String.format(fragment.context.getResources().getString(R.string.notification_content_comment_on_comment_single), new Object[]{title});
                } else {
                    title = String.format(fragment.context.getResources().getString(R.string.notification_content_comment_on_comment_multiple), new Object[]{Long.valueOf(notificationItem.count)});
                }
                holder.titleText.setText(title);
            }
            // Listeners are attached for every type once the channel exists, including types with
            // no branch above, which get listeners but no image or text.
            holder.imageView.setOnClickListener(fragment.new NotificationClickListener(notificationItem));
            holder.titleText.setOnClickListener(fragment.new NotificationClickListener(notificationItem));
            holder.deleteButton.setOnClickListener(new ChannelNotificationDeleteListener(this, notificationItem));
        }
    }

    @Override
    protected final View createHeaderView() {
        return new ListHeaderView(fragment.context);
    }

    @Override
    protected final View createItemView(ViewGroup parent, int type) {
        View v = LayoutInflater.from(fragment.context).inflate(R.layout.fragment_channels_notification_item, parent, false);
        // The holder is stored under the view_holder tag, which bindItem reads back with the same
        // id.
        NotificationViewHolder holder = fragment.new NotificationViewHolder((byte) 0);
        holder.imageView = (SquaredObservingImageView) v.findViewById(R.id.notification_image);
        holder.imageView.setLimitedLengthAnimation(false);
        holder.titleText = (TextView) v.findViewById(R.id.notification_text);
        holder.deleteButton = (ImageView) v.findViewById(R.id.notification_delete_button);
        v.setTag(R.id.view_holder, holder);
        return v;
    }

    /**
     * The uri parameter receives the notification id. If the sender is unknown or not sharing, the
     * comment's best-fit image for the row height is fetched and cached under that id. A comment
     * with no images gets nothing cached and shows the default avatar. A sharing sender's avatar
     * is cached under the user's URI, so it is shared across notifications.
     */
    private void bindPostImage(NotificationViewHolder holder, PostComment comment, String uri) {
        int height = holder.imageView.getLayoutParams().height;
        Value<DrawableHolder> avatar = null;
        UserProfile user = Alaskaki.getDataModel().getUser(comment.senderUri);
        if (user == null || user.shareState != TriState.YES) {
            avatar = (Value) this.drawableCache.get(uri);
            if (avatar == null && comment.images != null && comment.images.size() > 0) {
                avatar = AdImageInfo.selectBestFit(comment.images, height).fetchStatus(fragment.context);
                this.drawableCache.put(uri, avatar);
            }
        } else {
            avatar = (Value) this.drawableCache.get(user.uri);
            if (avatar == null) {
                avatar = Alaskaki.getDataModel().getAvatarForUser(user);
                this.drawableCache.put(user.uri, avatar);
            }
        }
        if (avatar != null) {
            holder.imageView.setObservableImage(avatar);
        } else {
            holder.imageView.setImageDrawable(Alaskaki.getDataModel().avatarLoader.getDefaultAvatarDrawable());
        }
    }

    /**
     * The avatar is fetched once per channel URI and served from the shared cache until evicted.
     */
    private Value<DrawableHolder> channelAvatar(Channel channel) throws ObservableException {
        Value<DrawableHolder> avatar = (Value) this.drawableCache.get(channel.uri);
        if (avatar != null) {
            return avatar;
        }
        avatar = Alaskaki.getDataModel().getChannelAvatar(channel);
        this.drawableCache.put(channel.uri, avatar);
        return avatar;
    }
}
