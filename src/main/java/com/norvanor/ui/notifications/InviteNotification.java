/*
 * Builds the notification item for a received contact invite. isSatisfied loads the inviting
 * user's profile into contact and, once its conditions hold, calls activate on the
 * MessageListManager with the invite id. The title and avatar read contact, so they rely on
 * isSatisfied having run first. Tapping the notification opens ReceivedPendingInviteActivity above
 * the invites screens, and getActionIntent builds a variant of that intent that carries an action
 * string.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.TaskStackBuilder;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Invite;
import com.norvanor.chat.Invite.InviteStatus;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.invite.InvitesActivity;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

final class InviteNotification extends ConditionalMonitor implements NotificationItem {
    private UserProfile contact;
    /**
     * Both app-wide objects are captured once, when the item is constructed.
     */
    private final Context context = Alaskaki.getInstance();
    private final com.norvanor.chat.BbmdsModel dataStore = Alaskaki.getDataModel();
    private final Invite invite;
    private final MessageListManager listener;

    public InviteNotification(MessageListManager listener, Invite invite) {
        this.listener = listener;
        this.invite = invite;
    }

    @Override
    public final String getTitle() {
        return ConversationText.rawName(this.contact);
    }

    @Override
    public final String getSubtitle() {
        // Accepted invites show the contact-added text; every other status shows the invite text.
        return this.context.getString(this.invite.status == InviteStatus.Accepted ? R.string.contact_add_notification : R.string.invite_notification);
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final int getFlags() {
        return 2;
    }

    @Override
    public final Bitmap getAvatar() {
        // The avatar is looked up by user URI and avatar hash. A null holder skips straight to the
        // default avatar.
        DrawableHolder avatar = (DrawableHolder) this.dataStore.getAvatar(this.contact.uri, this.contact.avatarHash).get();
        Bitmap bitmap = null;
        if (avatar != null) {
            com.google.common.base.Optional<Bitmap> avatarBitmap = ImageUtil.loadPrimaryBitmapResult(avatar);
            if (avatarBitmap.isPresent()) {
                bitmap = avatarBitmap.get();
                // A loaded bitmap is scaled, without filtering, to the platform's large-icon size.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) this.context.getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) this.context.getResources().getDimension(android.R.dimen.notification_large_icon_height), false);
            }
        }
        if (bitmap == null) {
            // Falls back to the bundled default avatar when no holder or primary bitmap is
            // available.
            return BitmapFactory.decodeResource(Alaskaki.getInstance().getResources(), R.drawable.default_avatar);
        }
        return bitmap;
    }

    @Override
    public final Long getTimestamp() {
        // Scaled by 1000 like the group item's timestamp, e.g. 60 becomes 60000.
        return Long.valueOf(this.invite.timestamp * 1000L);
    }

    @Override
    public final PendingIntent getContentIntent() {
        Context context = this.context;
        String inviteId = this.invite.inviteId;
        // An invite without an id gets no content intent.
        if (inviteId == null) {
            return null;
        }
        Intent fragmentIntent = new Intent(context, ReceivedPendingInviteActivity.class);
        fragmentIntent.putExtra("pending_contact_id", inviteId);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent parentIntent = new Intent(context, InvitesActivity.class);
        // Three-level back stack: MainActivity with CLEAR_TOP, then InvitesActivity, then the
        // pending-invite screen, so Back leads through the invites list to the main screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(parentIntent);
        stackBuilder.addNextIntent(fragmentIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final PendingIntent getExpandedIntent() {
        throw new UnsupportedOperationException("No actions supported yet");
    }

    /**
     * Builds the same pending-invite screen with the given action set, placed under MainActivity
     * switched to the invites section rather than under InvitesActivity. Request code 0 is shared
     * with getContentIntent, but the action takes part in intent matching, so different actions
     * yield separate PendingIntents.
     */
    public final PendingIntent getActionIntent(String action) {
        Context context = this.context;
        String inviteId = this.invite.inviteId;
        if (inviteId == null) {
            return null;
        }
        Intent fragmentIntent = new Intent(context, ReceivedPendingInviteActivity.class);
        fragmentIntent.putExtra("pending_contact_id", inviteId);
        fragmentIntent.setAction(action);
        Intent sectionIntent = new Intent(context, MainActivity.class);
        sectionIntent.putExtra("active_section", R.id.slide_menu_item_main_invites);
        sectionIntent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        sectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(sectionIntent);
        stackBuilder.addNextIntent(fragmentIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final NotificationAlert getAlert() {
        return null;
    }

    @Override
    protected final boolean isSatisfied() {
        // The user is fetched again on every check, so contact holds the latest model value.
        this.contact = this.dataStore.getUser(this.invite.userUri);
        // Completes only when the user's shareState is YES and the contact status is not YES; the
        // invite is then shown, as the other items activate once their data is loaded. Every
        // other state, including unresolved ones, returns false.
        if (this.contact.shareState == TriState.YES && this.dataStore.getContactUri(this.invite.userUri) != TriState.YES) {
            // The listener is keyed by the invite id, not by the user URI.
            this.listener.activate(this.invite.inviteId);
            return true;
        } else {
            return false;
        }
    }
}
