package com.briroto.android.notify;

import android.support.v4.b.ah;

/**
 * Gives each notification an id from the owner's counter and a builder bound to the owner's
 * service.
 */
class BaseNotification extends ah
{
    final BrirotoNotifier owner;

    protected final int notificationId;
    protected final ah.d_2 builder;

    public BaseNotification(BrirotoNotifier notifier)
    {
        owner = notifier;
        // Post-increment: this instance takes the current value and the counter advances.
        notificationId = owner.m_newNotificationId++;
        builder = new ah.d_2(notifier.m_service);
    }

    /**
     * Cancel and dismiss the associated notification
     */
    public final void dismiss()
    {
        owner.getNotificationManager().cancel(notificationId);
    }

    protected final void setContent(String title, String text)
    {
        builder.a(title)
            .b(text);
    }
}
