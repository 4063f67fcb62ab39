/*
 * Wraps the private-channel confirmation dialog in an Observable for NewChannelActivity.
 * Subscribing shows the dialog; the make-private button emits one item and then completes, while
 * the cancel button or a cancel of the dialog completes with no item. Disposing the subscription
 * dismisses the dialog through the Cancellable.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import com.norvanor.R;

final class PrivateChannelConfirmOnSubscribe implements ObservableOnSubscribe<Object> {
    final NewChannelActivity.CreateChannelViewDelegateImpl delegate;

    PrivateChannelConfirmOnSubscribe(NewChannelActivity.CreateChannelViewDelegateImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        final AlertDialog dialog = new AlertDialog.Builder(this.delegate.activity).setTitle(R.string.private_channel).setMessage(R.string.creating_private_channel_confirmation).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                emitter.onComplete();
            }
        }).setPositiveButton(R.string.make_private_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The item's value is never read, only its arrival; onNext must come before
                // onComplete or nothing would be delivered.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).create();
        // Back press or outside touch cancels through here, ending the same way as the cancel
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                emitter.onComplete();
            }
        });
        dialog.show();
        // The Cancellable ties the dialog to the subscription, so disposing it closes the dialog
        // even when no button was pressed.
        emitter.setCancellable(new Cancellable() {
            @Override
            public final void cancel() throws Exception {
                dialog.dismiss();
            }
        });
    }
}
