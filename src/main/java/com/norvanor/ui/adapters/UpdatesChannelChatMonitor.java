/*
 * Opens the chat of the channel behind a channel post once the data model knows whether that
 * channel exists. As a ConditionalMonitor, its isSatisfied check returns false while existence is
 * MAYBE and true once it is decided. It opens the chat only when the channel exists and logs the
 * URI otherwise.
 */
package com.norvanor.ui.adapters;

import com.norvanor.Alaskaki;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Channel;
import com.norvanor.log.Logger;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

final class UpdatesChannelChatMonitor extends ConditionalMonitor {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesChannelChatMonitor(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        Channel channel = Alaskaki.getDataModel().getChannel(this.holder.channelUri);
        // Keep waiting until the channel's existence is known
        if (channel.exists == TriState.MAYBE) {
            return false;
        }
        if (channel.exists == TriState.NO) {
            Logger.info("Cannot start channel chat since channel does not exist; channelUri=%s", this.holder.channelUri);
            // Returning true for a missing channel ends the wait without opening anything.
            return true;
        }
        ChannelUtil.openChannelChat(channel, this.updatesAdapter.activity);
        return true;
    }
}
