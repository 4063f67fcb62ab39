/*
 * Posts a notification, built once in the constructor, that shows the sender of an invitation
 * event and opens the main service intent when tapped.
 */
package com.briroto.android.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.core.InvitationEvent;
import com.norvanor.R;
import com.briroto.android.hal.BrirotoService;

final class BrirotoReceivedNotification extends BaseNotification
{
    final BrirotoNotifier notifier;

    BrirotoReceivedNotification(BrirotoNotifier notifier, InvitationEvent invitationEvent)
    {
        super(notifier);

        this.notifier = notifier;

        // Content intent
        Intent intent = BrirotoService.createMainIntent(notifier.m_service);
        // Request code 1 keeps this PendingIntent distinct from those of the other notification
        // kinds.
        PendingIntent pIntent = BrirotoNotifier.createPendingIntent(
            notifier.m_service, intent, 1);

        NotificationCompat.Builder contentBuilder = builder.setContentTitle(invitationEvent.getSender().getName())
            .setContentText(notifier.m_service.getString(R.string.briroto_was_received));
        contentBuilder.setShowWhen(true);
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder intentBuilder = contentBuilder.setAutoCancel(true);
        intentBuilder.setContentIntent(pIntent);
        intentBuilder.setSmallIcon(R.drawable.notification_received);
        // Posted under the id taken from the notifier's counter, so dismiss can cancel it later.
        NotificationManagerCompat.from(notifier.m_service)
            .notify(notificationId, builder.build());
    }
}
