/*
 * Forwards a click on the decline control to the binder's FileTransferListener as onDecline for
 * the message captured at construction.
 */
package com.norvanor.ui.messages.attachments;

import android.view.View;

import com.norvanor.chat.Message;

public final class HdRequestDeclineClickListener implements View.OnClickListener {
    final HdRequestBinder binder;
    final Message message;

    public HdRequestDeclineClickListener(HdRequestBinder binder, Message message) {
        this.binder = binder;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        this.binder.listener.onDecline(this.message);
    }
}
