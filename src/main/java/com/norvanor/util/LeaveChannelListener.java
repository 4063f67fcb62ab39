/*
 * Condition run by ChannelUtil.leaveChannel. Each test reads the channel, and once its existence
 * is known it either logs and stops when there is no such channel, or shows a delete confirmation
 * whose confirm button unsubscribes through ChannelSubscriber. While exists is MAYBE it returns
 * false and shows nothing.
 */
package com.norvanor.util;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Channel;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.InfoDialog;

final class LeaveChannelListener implements Condition {
    final String channelUri;
    final android.support.v4.app.FragmentActivity fragment;
    final boolean deleteOnLeave;

    LeaveChannelListener(String channelUri, android.support.v4.app.FragmentActivity lifecycle) {
        this.channelUri = channelUri;
        this.fragment = lifecycle;
        this.deleteOnLeave = false;
    }

    @Override
    public final boolean test() throws ObservableException {
        // ready starts true, so both the missing-channel branch and the dialog branch end the
        // watch; only MAYBE clears it.
        boolean ready = true;
        final Channel channel = Alaskaki.getDataModel().getChannel(this.channelUri);
        if (channel.exists == TriState.MAYBE) {
            ready = false;
        } else if (channel.exists == TriState.NO) {
            Logger.debug("Channel does not exist, ignoring leave channel request");
        } else {
            InfoDialog dialog = InfoDialog.newInstance(true);
            dialog.setTitle(R.string.delete_chatbot_title).setFirstInfo(this.fragment.getResources().getString(R.string.delete_chatbot_warning)).setNegativeText(R.string.cancel).setPositiveText(this.fragment.getResources().getString(R.string.delete)).positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // deleteOnLeave is false here, since the only constructor sets it so.
                    ChannelSubscriber.unsubscribeFromChannel(channel, null, LeaveChannelListener.this.fragment, LeaveChannelListener.this.deleteOnLeave);
                }
            };
            dialog.showDialog(this.fragment);
        }
        return ready;
    }
}
