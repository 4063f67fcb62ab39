/*
 * Keeps the consumer listeners of one connection, fans each message out to all of them, and on
 * close notifies each before forgetting every entry.
 */
package com.norvanor.nativeservice;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

public final class ConsumerRegistry {
    private static final Object PRESENT_VALUE = new Object();
    private Cache<ConsumerListener, Object> consumers;

    public ConsumerRegistry() {
        // Consumers are held by weak keys
        this.consumers = CacheBuilder.newBuilder().weakKeys().build();
    }

    public final void addConsumer(ConsumerListener consumer) {
        // Guava weak-key caches compare keys by identity, so adding the same listener twice keeps
        // one entry; a listener referenced nowhere else may drop out without being removed.
        this.consumers.put(consumer, PRESENT_VALUE);
    }

    public final void removeConsumer(ConsumerListener consumer) {
        this.consumers.invalidate(consumer);
    }

    public final void dispatchMessage(ServiceLayerMessage message) {
        for (ConsumerListener consumer : this.consumers.asMap().keySet()) {
            consumer.onMessage(message);
        }
    }

    public final void closeConsumers() {
        for (ConsumerListener consumer : this.consumers.asMap().keySet()) {
            consumer.onClosed();
        }
        this.consumers.invalidateAll();
    }
}
