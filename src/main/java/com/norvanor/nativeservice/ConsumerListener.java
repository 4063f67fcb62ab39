/*
 * Callback for connection consumers: one call per delivered message, one when consumers are
 * closed.
 */
package com.norvanor.nativeservice;

public interface ConsumerListener {
    void onClosed();

    void onMessage(ServiceLayerMessage message);
}
