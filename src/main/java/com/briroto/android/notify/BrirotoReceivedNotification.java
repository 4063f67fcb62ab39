package com.briroto.android.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.b.ah;
import android.support.v4.b.ap;

import com.briroto.android.core.InvitationEvent;
import com.briroto.android.core.R;
import com.briroto.android.hal.BrirotoService;

final class BrirotoReceivedNotification extends BaseNotification
{
    final BrirotoNotifier owner3;

    /**
     * getSender() must not be null. Everything is built and handed to ap in the constructor under
     * notificationId, which dismiss later cancels.
     */
    BrirotoReceivedNotification(BrirotoNotifier notifier, InvitationEvent invitationEvent)
    {
        super(notifier);

        owner3 = notifier;

        // Content intent
        Intent intent = BrirotoService.createMainIntent(notifier.m_service);
        // Request code 1 keeps this PendingIntent apart from those of the other notifications.
        PendingIntent pIntent = BrirotoNotifier.createPendingIntent(
            notifier.m_service, intent, 1);

        ah.d_2 contentBuilder = builder.a(invitationEvent.getSender().getName())
            .b(notifier.m_service.getString(R.string.briroto_was_received));
        contentBuilder.w = true;
        ah.d_2 intentBuilder = contentBuilder.b();
        intentBuilder.d = (pIntent);
        intentBuilder.a(R.drawable.notification_received);
        ap.a(owner3.m_service)
            .a(notificationId, builder.d());
    }
}
