/*
 * Confirm-button handler for the block-subscriber dialog built by ChannelUtil.blockSubscriber. On
 * click it closes the dialog and sends a ChannelBlockUser request with the channel uri, the
 * commenter's commentId and the reason.
 */
package com.norvanor.util;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelComment;
import com.norvanor.chat.ApiClient.Requests.ChannelBlockUser;

final class BlockSubscriberListener implements DialogInterface.OnClickListener {
    final boolean permanent;
    final Channel channel;
    final ChannelComment subscriber;
    final String reason;

    BlockSubscriberListener(Channel channel, ChannelComment subscriber, String reason) {
        // The constructor fixes permanent at true, so every block sent from this dialog is
        // permanent.
        this.permanent = true;
        this.channel = channel;
        this.subscriber = subscriber;
        this.reason = reason;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Alaskaki.getDataModel().sendRequest(new ChannelBlockUser(this.permanent, this.channel.uri, this.subscriber.commentId, this.reason));
    }
}
