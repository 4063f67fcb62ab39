/*
 * Minimal connection contract: add or remove consumers of incoming messages, send messages, and
 * query the current state.
 */
package com.norvanor.nativeservice;

import com.norvanor.async.ObservableException;

public interface ServiceLayerConnection {
    void addConsumer(ConsumerListener consumer);

    ConnectionState getState() throws ObservableException;

    void removeConsumer(ConsumerListener consumer);

    void sendMessage(ServiceLayerMessage message);
}
