/*
 * Looks up the message's channel invitation; while its exists value is MAYBE it returns false and
 * nothing opens. Once that value changes, it opens the channel preview for the invite's channel
 * URI with SocialInvitation as the subscribe reason and returns true.
 */
package com.norvanor.ui.activities

import com.norvanor.chat.ApiClient
import com.norvanor.chat.Message
import com.norvanor.async.Condition
import com.norvanor.util.ChannelUtil
import com.norvanor.util.TriState

internal class SocialInviteCheck(private val owner: ChannelInviteActionListener, private val message: Message) : Condition {
    override fun test(): Boolean {
        val dataStore = owner.activity.dataStore
        val invite = dataStore.getChannelInvitation(message.channelInvitationId)
        if (invite.exists != TriState.MAYBE) {
            ChannelUtil.openPreview(owner.activity, invite.channelUri, false, com.google.common.base.Optional.of(ApiClient.Requests.ChannelSubscribe.Reason.SocialInvitation), PreviewChannelActivity.RefreshMode.NONE, false)
            return true
        }
        return false
    }
}
