package com.norvanor.nativeservice;

import com.google.b.a.Preconditions;
import com.google.b.b.Cache;
import com.google.b.b.CacheBuilder;
import com.google.b.b.LocalCache;

/**
 * Holds consumers by weak keys. A listener that nothing else references can drop out without
 * removeConsumer, so callers must keep their own reference for as long as they want messages.
 */
public final class ConsumerRegistry {
    /**
     * Placeholder value; only the keys matter.
     */
    private static final Object PRESENT_VALUE = new Object();
    private Cache<ConsumerListener, Object> consumers;

    public ConsumerRegistry() {
        CacheBuilder builder = CacheBuilder.newBuilder();
        LocalCache.Strength strength = LocalCache.Strength.WEAK;
        // Consumers are held by weak keys
        Preconditions.b(builder.keyStrength == null, "Key strength was already set to %s", builder.keyStrength);
        builder.keyStrength = Preconditions.checkNotNull(strength);
        this.consumers = builder.build();
    }

    public final void addConsumer(ConsumerListener consumer) {
        this.consumers.put(consumer, PRESENT_VALUE);
    }

    public final void removeConsumer(ConsumerListener consumer) {
        this.consumers.b(consumer);
    }

    public final void dispatchMessage(Message2 message) {
        for (ConsumerListener consumer : this.consumers.asMap().keySet()) {
            consumer.onMessage(message);
        }
    }

    /**
     * Each consumer registered at this point gets onClosed once.
     */
    public final void closeConsumers() {
        for (ConsumerListener consumer : this.consumers.asMap().keySet()) {
            consumer.onClosed();
        }
        this.consumers.c();
    }
}
