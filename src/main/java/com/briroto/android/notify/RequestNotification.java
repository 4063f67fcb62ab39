package com.briroto.android.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.b.ah;
import android.support.v4.b.ap;

import com.briroto.android.core.InvitationEvent;
import com.briroto.android.core.R;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.Request;

final class RequestNotification extends BaseNotification
{
    final BrirotoNotifier owner4;

    /**
     * The event data must be a Request, or the cast throws ClassCastException; getSender() must
     * not be null.
     */
    RequestNotification(BrirotoNotifier notifier, InvitationEvent invitationEvent)
    {
        super(notifier);

        owner4 = notifier;
        Request request = (Request)invitationEvent.getData();

        // Content intent
        Intent intent = BrirotoService.createMainIntent(notifier.m_service);
        // Request code 3 keeps this PendingIntent apart from those of the other notifications.
        PendingIntent pIntent = BrirotoNotifier.createPendingIntent(
            notifier.m_service, intent, 3);
        
        ah.d_2 contentBuilder = builder.a(invitationEvent.getSender().getName())
            .b(notifier.m_service.getString(R.string.request_was_received));
        contentBuilder.d = (pIntent);
        contentBuilder.a(R.drawable.notification_received);
        // Reply Action
        ah.s replyStyle = new ah.s();

        Intent replyIntent = BrirotoService.createReplyIntent(notifier.m_service, request);
        // The request code is the counter's current value, read without advancing it, so it equals
        // the id the next notification will take.
        PendingIntent replyPIntent = PendingIntent.getService(
            notifier.m_service, notifier.m_newNotificationId,
            replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        replyStyle.a(new ah.a_2.a_3(
            R.drawable.glogo_v2,
            notifier.m_service.getString(R.string.reply_with_a_briroto),
            replyPIntent).a());

        replyStyle.a = BitmapFactory.decodeResource(
            notifier.m_service.getResources(), R.drawable.bg_wru);
        replyStyle
            .a(builder);

        // Built and handed to ap in the constructor under notificationId, so dismiss can cancel it
        // later.
        ap.a(owner4.m_service)
            .a(notificationId, builder.d());
    }
}
