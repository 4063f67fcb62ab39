package com.briroto.android.notify;

import com.briroto.android.core.Briroto;

/**
 * Handles a location event of a share: while the share still runs at the event's time, the
 * remaining-time notification, once shown, is refreshed.
 */
final class BrirotoEventTask
{
    BrirotoEventTask(BrirotoNotifier notifier, Briroto briroto, long currentTime)
    {
        if (notifier.m_progressNotification != null && briroto.getExpireTime() > currentTime)
        {
            notifier.m_progressNotification.refresh();
        }
    }
}
