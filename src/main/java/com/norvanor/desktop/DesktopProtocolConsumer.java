/*
 * Forwards each service-layer message to a WebSocket as JSON, with route "protocols#create" and
 * the message's own JSON under "protocol". register() adds this object as a consumer of the data
 * model's connection and unregister() removes it, so messages flow only between those two calls.
 */
package com.norvanor.desktop;

import android.util.Log;

import com.norvanor.Alaskaki;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public final class DesktopProtocolConsumer implements ConsumerListener {
    private final WebSocket webSocket;

    public DesktopProtocolConsumer(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public final void register() {
        Alaskaki.getDataModel().repository.connection.addConsumer(this);
    }

    public final void unregister() {
        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("route", "protocols#create");
            json.put("protocol", message.toJson());
        } catch (JSONException e) {
            // A failed put is only printed, and whatever the object holds so far is still sent.
            e.printStackTrace();
        }
        this.webSocket.send(json.toString());
        Log.i("BBMD", "DesktopConsumer#onMessage ws.send: " + json.toString());
    }

    @Override
    public final void onClosed() {
    }
}
