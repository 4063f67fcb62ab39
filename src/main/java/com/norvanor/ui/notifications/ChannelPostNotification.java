/*
 * Monitors one channel notification until everything needed to show it is loaded, then hands it to
 * ChannelNotificationManager.promote. isSatisfied fetches the notification, then its channel, then
 * for comment types the triggering comment and, for replies, the comment's author. It returns
 * false whenever one of these is still TriState.MAYBE. Once all are known it picks an avatar and
 * calls promote, at once for replies or after a background image decode otherwise. The
 * NotificationItem getters read the fields filled there, so they are only meaningful after
 * loading.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.TaskStackBuilder;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelNotification;
import com.norvanor.chat.ChannelNotification.NotificationType;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PostComment;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem.NotificationAlert;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.ui.activities.ViewSubscribedChannelActivity;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

final class ChannelPostNotification extends ConditionalMonitor implements NotificationItem {
    private final String notificationId;
    final ChannelNotificationManager manager;
    final BbmdsModel repository;
    ChannelNotification notificationData;
    final Context context;
    private String postId;
    private NotificationType type;
    Channel channel;
    Bitmap avatar;
    private PostComment comment;
    private UserProfile author;

    public ChannelPostNotification(ChannelNotificationManager manager, String notificationId) {
        this.manager = manager;
        this.notificationId = notificationId;
        this.repository = Alaskaki.getDataModel();
        this.context = Alaskaki.getInstance();
    }

    @Override
    public final String getTitle() {
        // Falls back to an empty title while the channel is not yet loaded.
        String name = "";
        if (this.channel == null) {
            Logger.info("Channel notification has null channel");
        } else {
            name = this.channel.name;
        }
        return name;
    }

    @Override
    public final String getSubtitle() {
        switch (this.type) {
            case FavoriteChannelPost:
                // A count of 0 or 1 uses the singular string; a count of 3 formats the plural
                // string with 3.
                if (this.notificationData.count <= 1) {
                    return this.context.getResources().getString(R.string.notification_new_post);
                }
                return this.context.getResources().getString(R.string.notification_new_posts, new Object[]{Long.valueOf(this.notificationData.count)});
            case CommentOnPost:
                if (this.notificationData.count <= 1) {
                    return this.context.getResources().getString(R.string.notification_comment_on_post_single);
                }
                return this.context.getResources().getString(R.string.notification_comment_on_post_multiple, new Object[]{Long.valueOf(this.notificationData.count)});
            case CommentOnComments:
                if (this.notificationData.count <= 1) {
                    return this.context.getResources().getString(R.string.notification_comment_on_comment_single);
                }
                return this.context.getResources().getString(R.string.notification_comment_on_comment_multiple, new Object[]{Long.valueOf(this.notificationData.count)});
            // Any other type gets an empty subtitle.
            default:
                return "";
        }
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final Bitmap getAvatar() {
        if (this.avatar != null) {
            return this.avatar;
        }
        // Decodes the default avatar on every call while no avatar has been loaded.
        return BitmapFactory.decodeResource(Alaskaki.getInstance().getResources(), R.drawable.default_avatar);
    }

    /**
     * Passed to promote as the conversation to compare with the one being read.
     * FavoriteChannelPost gives the channel uri and CommentOnPost the post id. Other types give
     * null, which promote never suppresses.
     */
    final String getTargetId() {
        switch (this.type) {
            case FavoriteChannelPost:
                return this.channel.uri;
            case CommentOnPost:
                return this.postId;
            default:
                return null;
        }
    }

    @Override
    public final Long getTimestamp() {
        return this.notificationData.timestamp;
    }

    @Override
    public final PendingIntent getContentIntent() {
        Context context = this.context;
        String postId = this.postId;
        String channelUri = this.channel.uri;
        // True for both comment types, which open the post; only FavoriteChannelPost opens the
        // channel view.
        boolean isPost = this.type != NotificationType.FavoriteChannelPost;
        // Without both a post id and a channel uri no tap intent is built and null is returned.
        if (!(postId == null || channelUri == null)) {
            Intent channelListIntent = new Intent(context, MainActivity.class);
            channelListIntent.putExtra("active_section", R.id.slide_menu_item_main_channels);
            channelListIntent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
            // The back stack is the main activity on
            // the channels section, then the post or channel view.
            channelListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(channelListIntent);
            if (isPost) {
                Intent postIntent = new Intent(context, ViewChannelPostActivity.class);
                postIntent.putExtra("bbm_channel_uri", channelUri);
                postIntent.putExtra("PostKey", postId);
                postIntent.putExtra("startComment", false);
                postIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                stackBuilder.addNextIntent(postIntent);
            } else {
                Intent channelViewIntent = new Intent(context, ViewSubscribedChannelActivity.class);
                channelViewIntent.putExtra("bbm_channel_uri", channelUri);
                channelViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                stackBuilder.addNextIntent(channelViewIntent);
            }
            // FLAG_UPDATE_CURRENT reuses a matching pending intent for request code 0 but replaces
            // its extras with these.
            return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    @Override
    public final PendingIntent getExpandedIntent() {
        throw new UnsupportedOperationException("No actions supported yet");
    }

    @Override
    public final NotificationAlert getAlert() {
        return null;
    }

    private boolean isReplyToComment() {
        // Needs comment loaded; a top-level comment on a CommentOnComments notification does not
        // count as a reply.
        return this.type == NotificationType.CommentOnComments && !this.comment.topLevel;
    }

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        // Re-read on every evaluation, so each pass starts from the repository's current state.
        this.notificationData = this.repository.getRequest(new EntityKey("channelNotification"), this.notificationId, ChannelNotification.class);
        // MAYBE means the entity is not resolved yet; returning false leaves the monitor waiting
        // for another evaluation.
        if (this.notificationData.exists == TriState.MAYBE) {
            return false;
        }
        this.postId = this.notificationData.data.optString("postId");
        this.type = this.notificationData.type;
        this.channel = this.repository.getChannel(this.notificationData.data.optString("channelUri"));
        if (this.channel.exists == TriState.MAYBE) {
            return false;
        }
        if (this.type != NotificationType.FavoriteChannelPost) {
            String commentId = this.notificationData.data.optString("triggerCommentId");
            // The comment key is channelUri|postId|commentId, for example "ch1|p7|c3".
            StringBuffer commentUriBuilder = new StringBuffer(this.channel.uri);
            commentUriBuilder.append('|');
            commentUriBuilder.append(this.postId);
            commentUriBuilder.append('|');
            commentUriBuilder.append(commentId);
            this.comment = this.repository.getComment(commentUriBuilder.toString());
            if (this.comment.exists == TriState.MAYBE) {
                return false;
            }
            if (isReplyToComment()) {
                this.author = this.repository.getUser(this.comment.senderUri);
                // A missing author or one whose sharing state is still unknown keeps the monitor
                // waiting.
                if (this.author == null || this.author.shareState == TriState.MAYBE) {
                    return false;
                }
            }
        }
        if (isReplyToComment()) {
            // Reply path: the author's avatar drawable is converted synchronously and promote runs
            // before isSatisfied returns.
            this.avatar = ImageUtil.getBitmapFromDrawable(((DrawableHolder) this.repository.getAvatar(this.author.uri, this.author.avatarHash).get()).drawable);
            this.manager.promote(this.notificationData.id, getTargetId());
        } else {
            // Other types decode the channel avatar off the main thread; promote runs in
            // onPostExecute, back on the main thread.
            new AsyncTask() {
                @Override
                protected final void onPreExecute() {
                }

                @Override
                protected final Object doInBackground(Object[] params) {
                    if (!StringUtils.isEmpty(ChannelPostNotification.this.channel.avatarUri)) {
                        // The target size is the platform's large notification icon dimensions.
                        int width = (int) ChannelPostNotification.this.context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
                        int height = (int) ChannelPostNotification.this.context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
                        try {
                            // Only the path part of the avatar URL is passed to decodeBitmap.
                            ChannelPostNotification.this.avatar = ImageFetcher.decodeBitmap(new URL(ChannelPostNotification.this.channel.avatarUri).toURI().getPath(), width, height);
                        } catch (MalformedURLException e) {
                            // On a bad URL the avatar stays null, getAvatar falls back to the
                            // default, and promote still runs.
                            Logger.error(e);
                        } catch (URISyntaxException e) {
                            Logger.error(e);
                        }
                    }
                    return null;
                }

                @Override
                protected final void onPostExecute(Object result) {
                    ChannelPostNotification.this.manager.promote(ChannelPostNotification.this.notificationData.id, ChannelPostNotification.this.getTargetId());
                }
            }.execute(new Void[0]);
        }
        // Returns true on both paths, even though the background path promotes later.
        return true;
    }

    @Override
    public final int getFlags() {
        return 32;
    }
}
