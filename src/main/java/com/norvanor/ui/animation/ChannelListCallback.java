/*
 * One-shot callback for a channel list request: subscribe registers it under a cookie. The first
 * response goes to onListElements when its type is "listElements", and otherwise to onError with
 * the payload's "error" string; the callback then unregisters itself.
 */
package com.norvanor.ui.animation;

import com.norvanor.Alaskaki;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONObject;

public abstract class ChannelListCallback implements ResponseListener {
    private Object subscriptionKey;

    /**
     * Called when a listElements message is received.
     */
    public abstract void onListElements();

    public abstract void onError(String errorResource);

    public ChannelListCallback() {}

    public final void subscribe(String cookie, Object key) {
        this.subscriptionKey = key;
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(
            cookie,
            this,
            key
        );
    }

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String type = message.type;
        JSONObject payload = message.payload;

        if (type.equals("listElements")) {
            onListElements();
        } else {
            // This is empty when the payload has no "error" field.
            String errorType = payload.optString("error");
            onError(errorType);
        }

        Alaskaki.getDataModel().inboxAdapter.unregister(
            this.subscriptionKey,
            this
        );
    }
}
