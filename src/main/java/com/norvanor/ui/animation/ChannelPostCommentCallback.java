/*
 * Turns the responses to a channel comment post into either a success call or an error message id
 * for the subclass. subscriptionKey is public and has no setter here, so the caller must assign it
 * before a response arrives. onResponse unregisters under that key after every response, including
 * types it ignores.
 */
package com.norvanor.ui.animation;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONObject;

public abstract class ChannelPostCommentCallback implements ResponseListener {
    private final String postCommentErrorName = "postChannelCommentError";
    private final String channelBlockedErrorName = "channelBlockedError";
    private final String commentsNotAllowedName = "CommentsNotAllowed";
    private final String postIdInvalidName = "PostIdInvalid";
    private final String blockedChannelName = "BlockedChannel";
    private final String commentIdInvalidName = "CommentIdInvalid";
    private final String authorizationFailureName = "AuthorizationFailure";
    private final String networkFailureName = "NetworkFailure";
    private final String pendingName = "Pending";

    /**
     * The owner key passed to unregister; it stays null unless the caller assigns it.
     */
    public Object subscriptionKey;

    /**
     * Called when a sparseElements message is received.
     */
    public abstract void onSparseElements();

    /**
     * Called with the string resource of the error.
     * @param postCommentErrorResource    errorMsg to show
     */
    public abstract void showError(int postCommentErrorResource);

    public ChannelPostCommentCallback() {}

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String type = message.type;
        JSONObject payload = message.payload;

        if (type.equals("sparseElements")) {
            onSparseElements();
        } else if (type.equals(this.postCommentErrorName)) {
            int postCommentErrorResource;
            String errorType = payload.optString("error");
            postCommentErrorResource = toErrorResource(errorType);
            showError(postCommentErrorResource);
        } else if (type.equals(this.channelBlockedErrorName)) {
            int postCommentErrorResource;
            postCommentErrorResource = toErrorResource(this.blockedChannelName);
            showError(postCommentErrorResource);
        }

        Alaskaki.getDataModel().inboxAdapter.unregister(
            this.subscriptionKey,
            this
        );
    }

    /**
     * Comparison is exact, case included. For example, "Pending" gives
     * channel_posts_pending_error, while "pending", an empty string or any unlisted value gives
     * channel_post_comment_other_failure.
     */
    private static int toErrorResource(String errorType) {
        int errorResource;
        if (errorType.equals("CommentsNotAllowed")) {
            errorResource = R.string.channel_post_comment_not_allowed;
        } else if (errorType.equals("AuthorizationFailure")) {
            errorResource = R.string.channel_post_comment_authorization_failure;
        } else if (errorType.equals("Pending")) {
            errorResource = R.string.channel_posts_pending_error;
        } else if (errorType.equals("NetworkFailure")) {
            errorResource = R.string.channel_post_comment_network_failure;
        } else {
            errorResource = R.string.channel_post_comment_other_failure;
        }
        return errorResource;
    }
}
