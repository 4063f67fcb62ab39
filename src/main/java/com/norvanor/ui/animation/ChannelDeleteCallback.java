/*
 * Handles the responses to a channel delete request sent with a cookie. A subclass supplies
 * onChannelDeleted and showError. subscribe registers the instance under the cookie and stores the
 * owner key. onResponse reports success on "listRemove", derives an error message id from a
 * "listChange" payload, and unregisters after any response, so each instance reacts to one
 * response.
 */
package com.norvanor.ui.animation;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelDeleteCallback implements ResponseListener {
    private final String listRemoveName = "listRemove";
    private final String listChangeName = "listChange";
    private final String mostRecentErrorName = "mostRecentError";
    private final String generalFailureName = "GeneralFailure";
    private final String alreadyDeletedName = "AlreadyDeleted";
    private final String channelListChangingName = "ChannelListChanging";
    private final String authorizationFailureName = "AuthorizationFailure";
    private final String networkFailureName = "NetworkFailure";

    private Object subscriptionKey;

    /**
     * Called when the deletion of a channel is successful.
     */
    public abstract void onChannelDeleted();

    /**
     * Called with the string resource of the error.
     * @param errorMsgId    errorMsg to show
     */
    public abstract void showError(int errorMsgId);

    /**
     * Registers for the responses carrying the given cookie.
     * @param cookie    cookie to use for message responses
     */
    public final void subscribe(String cookie, Object key) {
        // Stored for the unregister in onResponse, so subscribe must run before any response
        // arrives.
        this.subscriptionKey = key;
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(cookie, this, key);
    }

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String type = message.type;

        if (type.equals(this.listRemoveName)) {
            onChannelDeleted();
        } else if (type.equals(this.listChangeName)) {
            JSONObject payload = message.payload;
            String errorType = "";
            try {
                // Example: {"elements":[{"mostRecentError":"AlreadyDeleted"}]} selects
                // channel_delete_already_deleted. A missing "elements" key or an empty array
                // throws JSONException and falls back to channel_delete_error, as does a missing
                // mostRecentError.
                JSONArray channels = payload.getJSONArray("elements");
                JSONObject channel = channels.getJSONObject(0); // ONLY THE FIRST ELEMENT IS CHECKED
                errorType = channel.optString(this.mostRecentErrorName);
            } catch (JSONException e) {
                errorType = "";
            }

            int errorResource;

            if (errorType.equals(this.alreadyDeletedName)) {
                errorResource = R.string.channel_delete_already_deleted;
            } else if (errorType.equals(this.networkFailureName)) {
                errorResource = R.string.error_network_failure;
            } else {
                errorResource = R.string.channel_delete_error;
            }

            showError(errorResource);
        }

        // This runs for every message type, including types that neither branch handles.
        Alaskaki.getDataModel().inboxAdapter.unregister(
            this.subscriptionKey,
            this
        );
    }
}
