package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import b.b.t;
import b.b.u;
import b.b.e.f_2;

import com.norvanor.R;

final class NewChannelActivity$CreateChannelViewDelegateImpl$2 implements u<Object> {
    final NewChannelActivity.CreateChannelViewDelegateImpl delegate;

    NewChannelActivity$CreateChannelViewDelegateImpl$2(NewChannelActivity.CreateChannelViewDelegateImpl createChannelViewDelegateImpl) {
        this.delegate = createChannelViewDelegateImpl;
    }

    @Override // b.b.u
    public final void a(final t<Object> emitter) throws Exception {
        final d_2 dialog = new d_2.a_2(this.delegate.activity).a(R.string.private_channel).b(R.string.creating_private_channel_confirmation).b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                emitter.u_();
            }
        }).a(R.string.make_private_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                emitter.a("");
                emitter.u_();
            }
        }).b();
        // Back press or outside touch cancels through here, ending the same way as the cancel
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                emitter.u_();
            }
        });
        dialog.show();
        emitter.a(new f_2() {
            @Override // b.b.e.f_2
            public final void a() throws Exception {
                dialog.dismiss();
            }
        });
    }
}
