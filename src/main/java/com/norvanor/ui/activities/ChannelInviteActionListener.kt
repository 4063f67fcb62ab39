/*
 * Routes channel invite clicks from message rows: a preview click starts watching a
 * SocialInviteCheck, and a join click starts watching a SocialInviteMonitor carrying the click's
 * timestamp. Messages with an empty channelInvitationId are ignored in both cases.
 */
package com.norvanor.ui.activities

import com.norvanor.chat.Message
import com.norvanor.async.ConditionalMonitor
import com.norvanor.ui.messages.ChannelInviteHolder

internal class ChannelInviteActionListener(internal val activity: ConversationActivity) : ChannelInviteHolder.ChannelInviteListener {
    override fun onPreviewClicked(message: Message) {
        if (!message.channelInvitationId.isEmpty()) {
            ConditionalMonitor.startWatching(SocialInviteCheck(this, message))
        }
    }

    override fun onJoinClicked(message: Message, timestamp: Long) {
        if (!message.channelInvitationId.isEmpty()) {
            ConditionalMonitor.startWatching(SocialInviteMonitor(this, message, timestamp))
        }
    }
}
