/*
 * After the date of birth check completes, sends the channel subscription with the monitor's
 * stored timestamp and then dismisses the dialog.
 */
package com.norvanor.ui.activities

import com.norvanor.chat.ChannelInvite
import com.norvanor.ui.dialogs.DateOfBirthDialog

internal class SocialInviteVerifiedListener(private val monitor: SocialInviteMonitor,
                                            private val invite: ChannelInvite,
                                            private val dialog: DateOfBirthDialog) : DateOfBirthDialog.OnVerificationCompleteListener {
    override fun onComplete() {
        monitor.sendSocialInvitation(invite, monitor.timestamp)
        dialog.dismiss()
    }
}
