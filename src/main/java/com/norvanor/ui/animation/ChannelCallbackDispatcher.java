/*
 * Routes every message from a ServiceLayerConnection to ResponseListeners chosen by message type
 * or by the payload's "cookie" value. Callers register a listener under a type or cookie together
 * with an owner key. The type and cookie maps hold their listeners weakly, so the key-indexed sets
 * hold the only strong references this class keeps. unregister drops a listener from its owner's
 * set, and its map entries can then disappear once it is garbage collected.
 */
package com.norvanor.ui.animation;

import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.google.common.collect.MapMaker;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChannelCallbackDispatcher implements ConsumerListener {
    private final Map<String, ResponseListener> listenersByCookie;
    private final Map<String, ResponseListener> listenersByType;
    /**
     * Guava's weak keys compare by identity, so each owner object gets its own set, and that set
     * goes away when the owner is collected.
     */
    private final Map<Object, Set<ResponseListener>> listenersByKey;

    public ChannelCallbackDispatcher(ServiceLayerConnection connection) {
        this.listenersByCookie =
            new MapMaker().weakValues().concurrencyLevel(1).makeMap();
        this.listenersByType =
            new MapMaker().weakValues().concurrencyLevel(1).makeMap();
        this.listenersByKey =
            new MapMaker().weakKeys().concurrencyLevel(1).makeMap();

        // This callback is registered with the dispatcher itself as owner key, which keeps it
        // reachable for as long as the dispatcher lives.
        ChannelBlockUserCallback blockCallback = new ChannelBlockUserCallback();

        for (String responseType : blockCallback.blockErrorTypes) {
            this.registerTypeListener(responseType, blockCallback, this);
        }

        connection.addConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        final String messageType = message.type;
        final JSONObject payload = message.payload;

        // A message can reach two listeners: first the one for its type, then the one for its
        // cookie. get can still return null after containsKey, because a weak value can be cleared
        // in between.
        if (this.listenersByType.containsKey(messageType)) {
            ResponseListener listener = this.listenersByType.get(messageType);
            if (listener != null) {
                listener.onResponse(message);
            }
        }

        final String cookie = (String) payload.opt("cookie");
        if (this.listenersByCookie.containsKey(cookie)) {
            ResponseListener listener = this.listenersByCookie.get(cookie);
            if (listener != null) {
                listener.onResponse(message);
            }
        }
    }

    @Override
    public final void onClosed() {} // intentional no op

    /**
     * Registering the same cookie again replaces its earlier listener in the map, but the earlier
     * listener stays in its owner's set until it is unregistered.
     */
    public final void registerCookieListener(String cookie, ResponseListener callback, Object key) {
        this.listenersByCookie.put(cookie, callback);

        Set<ResponseListener> registeredCallbacks;
        if (this.listenersByKey.containsKey(key)) {
            registeredCallbacks = this.listenersByKey.get(key);
        } else {
            registeredCallbacks = new HashSet<>();
            this.listenersByKey.put(key, registeredCallbacks);
        }

        registeredCallbacks.add(callback);
    }

    public final void registerTypeListener(String type, ResponseListener callback, Object key) {
        this.listenersByType.put(type, callback);

        Set<ResponseListener> registeredCallbacks;
        if (this.listenersByKey.containsKey(key)) {
            registeredCallbacks = this.listenersByKey.get(key);
        } else {
            registeredCallbacks = new HashSet<>();
            this.listenersByKey.put(key, registeredCallbacks);
        }

        registeredCallbacks.add(callback);
    }

    /**
     * Only the owner's set changes here. The cookie or type entry stays until the listener is
     * collected, so a message arriving before then is still delivered.
     */
    public final void unregister(Object key, ResponseListener callback) {
        if (this.listenersByKey.containsKey(key)) {
            this.listenersByKey.get(key).remove(callback);
        }
    }
}
