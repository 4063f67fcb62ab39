/*
 * Confirm-button handler for the delete-comment dialog. On click it sends a
 * RequestChannelCommentDelete and shows an error snackbar if the service reports that the delete
 * failed. Before the request is sent, one listener is registered for both the request's cookie and
 * the channelDeleteCommentError type, and it unregisters itself on the first reply of either kind.
 */
package com.norvanor.util;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.ApiClient.Requests.RequestChannelCommentDelete;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.animation.ResponseListener;

import java.util.UUID;

final class DeleteCommentListener implements DialogInterface.OnClickListener {
    final String channelUri;
    final String postId;
    final String commentId;
    final android.support.v4.app.FragmentActivity fragment;
    final boolean finishOnDelete;

    DeleteCommentListener(String channelUri, String postId, String commentId, android.support.v4.app.FragmentActivity lifecycle) {
        this.channelUri = channelUri;
        this.postId = postId;
        this.commentId = commentId;
        this.fragment = lifecycle;
        this.finishOnDelete = false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The channel uri plus a random UUID gives each click its own cookie.
        final String requestId = this.channelUri + UUID.randomUUID().toString();
        RequestChannelCommentDelete request = new RequestChannelCommentDelete(this.channelUri, this.postId);
        request.commentId(this.commentId);
        request.cookie(requestId);
        final ResponseListener responseListener = new ResponseListener() {
            @Override
            public final void onResponse(ServiceLayerMessage message) {
                // Because it unregisters on the first reply, later messages with the same cookie
                // or error type no longer reach this listener.
                Alaskaki.getDataModel().inboxAdapter.unregister(DeleteCommentListener.this.fragment, this);
                String type = message.type;
                // A listRemove reply shows nothing; only the error type raises the snackbar.
                if (!type.equals("listRemove") && type.equals("channelDeleteCommentError")) {
                    UiUtils.showSnackbarWithDuration(DeleteCommentListener.this.fragment, DeleteCommentListener.this.fragment.getString(R.string.delete_comment_general_error), Snackbar.LENGTH_LONG);
                }
                if (DeleteCommentListener.this.finishOnDelete) {
                    DeleteCommentListener.this.fragment.finish();
                }
            }
        };
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(requestId, responseListener, this.fragment);
        Alaskaki.getDataModel().inboxAdapter.registerTypeListener("channelDeleteCommentError", responseListener, this.fragment);
        Alaskaki.getDataModel().sendRequest(request);
    }
}
