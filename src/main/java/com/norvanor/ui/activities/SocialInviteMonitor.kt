/*
 * Handles joining a channel from an invite message. It waits until the invitation's exists value
 * is no longer MAYBE. It then either shows a date of birth dialog, whose completion sends the
 * subscription, or sends the subscription right away. sendSocialInvitation is shared with
 * SocialInviteVerifiedListener, which calls it with the stored timestamp.
 */
package com.norvanor.ui.activities

import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.ChannelInvite
import com.norvanor.chat.Message
import com.norvanor.async.Condition
import com.norvanor.ui.dialogs.DateOfBirthDialog
import com.norvanor.util.ChannelUtil
import com.norvanor.util.TriState
import java.util.UUID

internal class SocialInviteMonitor(internal val owner: ChannelInviteActionListener, internal val message: Message, internal val timestamp: Long) : Condition {
    override fun test(): Boolean {
        val dataStore = owner.activity.dataStore
        val invite = dataStore.getChannelInvitation(message.channelInvitationId)
        if (invite.exists != TriState.MAYBE) {
            if (ChannelUtil.needsAgeConfirmation()) {
                val dialog = DateOfBirthDialog(owner.activity, false)
                dialog.listener = SocialInviteVerifiedListener(this, invite, dialog)
                dialog.show()
            } else {
                sendSocialInvitation(invite, timestamp)
            }
            return true
        }
        return false
    }

    internal fun sendSocialInvitation(invite: ChannelInvite, time: Long) {
        val req: ApiClient.Requests.ChannelSubscribe = BbmdsModel.DefaultModel.channelSubscribe(invite.channelUri,
                ApiClient.Requests.ChannelSubscribe.Reason.SocialInvitation)
        req.sourceMessageId(time)
        // The cookie is the channel URI followed directly by a random UUID with no separator; the
        // callback is registered under that same value before the request is sent.
        val requestId = invite.channelUri + UUID.randomUUID().toString()
        req.cookie(requestId)
        SocialInviteSubscribeCallback(this, owner.activity, invite.channelUri).subscribe(requestId, owner.activity)
        owner.activity.dataStore.sendRequest(req)
    }
}
