package com.briroto.android.notify;

import com.norvanor.R;

/**
 * A notification showing a title and a text, posted as soon as it is made under its own id.
 */
class TextNotification extends BaseNotification
{
    TextNotification(BrirotoNotifier notifier, String title, String text)
    {
        super(notifier);
        setContent(title, text);
        builder.setSmallIcon(R.drawable.notification_received);
        notifier.getNotificationManager().notify(notificationId, builder.build());
    }
}
