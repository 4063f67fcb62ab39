/*
 * Passes fixed title and hint strings to TextNotification and keeps its own reference to the
 * notifier.
 */
package com.briroto.android.notify;

import com.norvanor.R;

final class GroupInvitationNotification extends TextNotification
{
    final BrirotoNotifier owner;

    GroupInvitationNotification(BrirotoNotifier notifier)
    {
        super(notifier, notifier.m_service.getString(R.string.group_invitation_was_received),
            notifier.m_service.getString(R.string.click_to_view));
        owner = notifier;
    }
}
