package com.norvanor.ui.messages;

import com.norvanor.chat.Message2;

/**
 * A channel invitation in a conversation. The bubble itself is drawn by
 * com.norvanor.messages.viewholders.ChannelInviteViewHolder; this holds what the conversation
 * screen does with the invitation.
 */
public final class ChannelInviteHolder {
    private ChannelInviteHolder() {
    }

    /**
     * Told when the user opens the invited channel's preview or joins it; timestamp is the
     * channel's join key, passed on with the subscribe request.
     */
    public interface ChannelInviteListener {
        void onPreviewClicked(Message2 message);

        void onJoinClicked(Message2 message, long timestamp);
    }
}
