/*
 * Confirm-button handler for the delete-post dialog. On click it sends a RequestChannelPostDelete
 * tagged with a fresh cookie. Before sending, it listens both for that cookie and for the
 * channelDeletePostError type, and the first reply of either kind unregisters the listener.
 */
package com.norvanor.util;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.ApiClient.Requests.RequestChannelPostDelete;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.animation.ResponseListener;

import java.util.UUID;

final class DeletePostListener implements DialogInterface.OnClickListener {
    final String channelUri;
    final String postId;
    final android.support.v4.app.FragmentActivity fragment;
    final boolean finishOnDelete;

    DeletePostListener(String channelUri, String postId, android.support.v4.app.FragmentActivity lifecycle) {
        this.channelUri = channelUri;
        this.postId = postId;
        this.fragment = lifecycle;
        this.finishOnDelete = false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Appending a random UUID to the channel uri keeps each click's cookie distinct.
        final String requestId = this.channelUri + UUID.randomUUID().toString();
        RequestChannelPostDelete request = new RequestChannelPostDelete(this.channelUri, this.postId);
        request.cookie(requestId);
        final ResponseListener responseListener = new ResponseListener() {
            @Override
            public final void onResponse(ServiceLayerMessage message) {
                // Unregistering on the first reply stops later error messages for other posts from
                // raising this snackbar.
                Alaskaki.getDataModel().inboxAdapter.unregister(DeletePostListener.this.fragment, this);
                String type = message.type;
                // Only the error type shows the snackbar; a listRemove reply passes silently.
                if (!type.equals("listRemove") && type.equals("channelDeletePostError")) {
                    UiUtils.showSnackbarWithDuration(DeletePostListener.this.fragment, DeletePostListener.this.fragment.getString(R.string.delete_post_general_error), Snackbar.LENGTH_LONG);
                }
                if (DeletePostListener.this.finishOnDelete) {
                    DeletePostListener.this.fragment.finish();
                }
            }
        };
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(requestId, responseListener, this.fragment);
        Alaskaki.getDataModel().inboxAdapter.registerTypeListener("channelDeletePostError", responseListener, this.fragment);
        Alaskaki.getDataModel().sendRequest(request);
    }
}
