/*
 * Supplies the title, text, avatar, time and tap targets of a chat-message notification from one
 * Message and the data model. The sender field is set only in isSatisfied, which refetches the
 * profile on each evaluation, so getTitle and getAvatar read what the last evaluation found.
 * getSubtitle is the one overridable getter, and CallNotification replaces it with its missed-call
 * text.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.receiver.NotificationActionReceiver;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

/**
 * Notification for one incoming chat message. Once the sender's profile has loaded, the item asks
 * its listener to activate it under the conversation's uri, the key it was queued under.
 */
class MessageNotification extends ConditionalMonitor implements NotificationItem {
    /**
     * Package-visible so that CallNotification can load its string resource through it.
     */
    final Context context = Alaskaki.getInstance();
    private final com.norvanor.chat.BbmdsModel dataStore = Alaskaki.getDataModel();
    private final MessageListManager listener;
    final Message message;
    private UserProfile sender;

    MessageNotification(MessageListManager listener, Message message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final String getTitle() {
        return ConversationText.rawName(this.sender);
    }

    @Override
    public String getSubtitle() {
        return ConversationText.getMessageText(this.context, this.dataStore, this.message);
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final int getFlags() {
        return 8;
    }

    @Override
    public final Bitmap getAvatar() {
        // The lookup is keyed by the sender's uri and avatar hash; a null result, or one with no
        // primary bitmap, falls through to the default avatar below.
        DrawableHolder avatar = (DrawableHolder) this.dataStore.getAvatar(this.sender.uri, this.sender.avatarHash).get();
        Bitmap bitmap = null;
        if (avatar != null) {
            com.google.common.base.Optional<Bitmap> avatarBitmap = ImageUtil.loadPrimaryBitmapResult(avatar);
            if (avatarBitmap.isPresent()) {
                // The bitmap is scaled, without filtering, to the platform's large notification
                // icon size, and the int casts truncate the pixel dimensions.
                bitmap = Bitmap.createScaledBitmap(avatarBitmap.get(), (int) this.context.getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) this.context.getResources().getDimension(android.R.dimen.notification_large_icon_height), false);
            }
        }
        if (bitmap == null) {
            return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_avatar);
        }
        return bitmap;
    }

    /**
     * Converts to milliseconds, so a timestamp of 90 gives 90000.
     */
    @Override
    public final Long getTimestamp() {
        // The protocol gives seconds.
        return Long.valueOf(this.message.timestamp * 1000L);
    }

    @Override
    public final PendingIntent getContentIntent() {
        // Tapping opens the conversation under the same uri that isSatisfied passes to activate.
        return NotificationIntents.getConversationIntent(this.context, ConversationText.conversationUri(this.message.conversationId));
    }

    @Override
    public final PendingIntent getExpandedIntent() {
        // The wearable reply goes to NotificationActionReceiver, as a group chat's does.
        Intent intent = new Intent(this.context, NotificationActionReceiver.class);
        intent.putExtra("conversation_uri", ConversationText.conversationUri(this.message.conversationId));
        // Every item builds this intent with the same request code and component, and extras do
        // not make PendingIntents distinct, so FLAG_CANCEL_CURRENT cancels the earlier one and
        // only the latest conversation_uri stays live.
        return PendingIntent.getBroadcast(this.context, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public final NotificationAlert getAlert() {
        return null;
    }

    @Override
    protected final boolean isSatisfied() {
        // The profile is fetched again on each evaluation, so a later check sees the loaded share
        // state.
        this.sender = this.dataStore.getUser(this.message.senderUri);
        // Wait while the sender's profile is still loading.
        if (this.sender.shareState == TriState.MAYBE) {
            return false;
        }
        // Activation comes only after sender is set, so an active item can give its title and
        // avatar.
        this.listener.activate(ConversationText.conversationUri(this.message.conversationId));
        return true;
    }
}
