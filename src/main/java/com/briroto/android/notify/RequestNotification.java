/*
 * Posts a notification for a received request, built once in the constructor. Tapping it opens the
 * main service intent, and a wearable extender adds a reply action that carries the request, plus
 * a background image.
 */
package com.briroto.android.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.core.InvitationEvent;
import com.norvanor.R;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.Request;

final class RequestNotification extends BaseNotification
{
    final BrirotoNotifier notifier;

    RequestNotification(BrirotoNotifier notifier, InvitationEvent invitationEvent)
    {
        super(notifier);

        this.notifier = notifier;
        // The event data must be a Request, or this cast throws ClassCastException.
        Request request = (Request)invitationEvent.getData();

        // Content intent
        Intent intent = BrirotoService.createMainIntent(notifier.m_service);
        PendingIntent pIntent = BrirotoNotifier.createPendingIntent(
            notifier.m_service, intent, 3);
        
        NotificationCompat.Builder contentBuilder = builder.setContentTitle(invitationEvent.getSender().getName())
            .setContentText(notifier.m_service.getString(R.string.request_was_received));
        contentBuilder.setContentIntent(pIntent);
        contentBuilder.setSmallIcon(R.drawable.notification_received);
        // Reply Action
        NotificationCompat.WearableExtender replyStyle = new NotificationCompat.WearableExtender();

        Intent replyIntent = BrirotoService.createReplyIntent(notifier.m_service, request);
        // The request code is the notifier's counter at this moment, which super already advanced;
        // for notificationId 100 the code is 101.
        PendingIntent replyPIntent = PendingIntent.getService(
            notifier.m_service, notifier.m_newNotificationId,
            replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        replyStyle.addAction(new NotificationCompat.Action.Builder(
            R.drawable.glogo_v2,
            notifier.m_service.getString(R.string.reply_with_a_briroto),
            replyPIntent).build());

        replyStyle.setBackground(BitmapFactory.decodeResource(
            notifier.m_service.getResources(), R.drawable.bg_wru));
        // extend copies the wearable action and background into the builder, so it must run before
        // build.
        replyStyle
            .extend(builder);

        // Posted under this instance's id, so dismiss or removeNotification can cancel it by that
        // id.
        NotificationManagerCompat.from(notifier.m_service)
            .notify(notificationId, builder.build());
    }
}
