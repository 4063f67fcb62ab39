/*
 * Shows one pending group invite, built from a Conversation the caller already holds. Its
 * isSatisfied has nothing to wait for: it asks the owning GroupNotificationManager to activate the
 * invite id and reports done at once. The getters give the group name, a fixed subtitle, the
 * default avatar, a timestamp from the invite's sort key, and a back stack that opens the invite.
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
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InvitesActivity;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.ReceivedPendingGroupInviteActivity;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem.NotificationAlert;

final class GroupInviteNotification extends ConditionalMonitor implements NotificationItem {
    private final GroupStore inviteStore;
    private final Context context;
    private final Conversation invite;
    private final GroupNotificationManager owner;

    public GroupInviteNotification(GroupNotificationManager owner, Conversation invite) {
        this.inviteStore = Alaskaki.getUiModels();
        this.context = Alaskaki.getInstance();
        this.owner = owner;
        this.invite = invite;
    }

    @Override
    public final String getTitle() {
        return this.invite.groupName;
    }

    @Override
    public final String getSubtitle() {
        return this.context.getResources().getString(R.string.notification_group_invite);
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final Bitmap getAvatar() {
        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_avatar);
    }

    @Override
    public final Long getTimestamp() {
        // The sort key is multiplied by 1000 as a long, so a sortKey of 42 gives 42000.
        return Long.valueOf(this.invite.sortKey * 1000L);
    }

    @Override
    public final PendingIntent getContentIntent() {
        Context context = this.context;
        String inviteId = this.invite.invitationId;
        // An invite without an id gets no tap intent.
        if (inviteId != null) {
            Intent inviteIntent = new Intent(context, ReceivedPendingGroupInviteActivity.class);
            inviteIntent.putExtra("invite_id", inviteId);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent invitesIntent = new Intent(context, InvitesActivity.class);
            // The stack is main, then the invites list, then the invite, so Back from the invite
            // returns to the list and then to the main screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(mainIntent);
            stackBuilder.addNextIntent(invitesIntent);
            stackBuilder.addNextIntent(inviteIntent);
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

    @Override
    protected final boolean isSatisfied() {
        // Activation happens on the first evaluation, and returning true ends the monitor there.
        this.owner.activate(this.invite.invitationId);
        return true;
    }

    @Override
    public final int getFlags() {
        return 2;
    }
}
