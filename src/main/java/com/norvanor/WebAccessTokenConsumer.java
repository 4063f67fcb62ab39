package com.norvanor;

import com.norvanor.d.text.ThreeStringListener;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Hands each web access token the service answers with to the current listener as (cookie,
 * webToken, error). The listener is held weakly, so a finished screen is not kept alive.
 */
public final class WebAccessTokenConsumer implements ConsumerListener {
    public final ServiceLayerConnection connection;
    public WeakReference<ThreeStringListener> listenerRef;

    public WebAccessTokenConsumer(ServiceLayerConnection connection) {
        this.connection = connection;
        connection.addConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        if (!"webAccessTokenResponse".equals(message.type) || this.listenerRef == null) {
            return;
        }
        ThreeStringListener listener = this.listenerRef.get();
        if (listener != null) {
            JSONObject response = message.payload.optJSONObject("response");
            listener.onEvent(message.payload.optString("cookie"),
                    response == null ? "" : response.optString("webToken"),
                    response == null ? "" : response.optString("error"));
        }
    }

    @Override
    public final void onClosed() {
    }
}
