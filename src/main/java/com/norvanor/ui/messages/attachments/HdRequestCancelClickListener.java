/*
 * Forwards a click on the cancel control to the binder's FileTransferListener as cancelTransfer
 * for the message captured at construction.
 */
package com.norvanor.ui.messages.attachments;

import android.view.View;

import com.norvanor.chat.Message;

public final class HdRequestCancelClickListener implements View.OnClickListener {
    final HdRequestBinder binder;
    final Message message;

    public HdRequestCancelClickListener(HdRequestBinder binder, Message message) {
        this.binder = binder;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        this.binder.listener.cancelTransfer(this.message);
    }
}
