package com.norvanor.chat.core;

import com.norvanor.nativeservice.ServiceLayerMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the element types of one connection and tells which list a list message is for: its
 * payload's type and, when present, its id.
 */
public final class MessageKeyer {
    private final Map<String, ElementFactory> factories = new HashMap<>();

    public final void register(ElementFactory factory) {
        this.factories.put(factory.type, factory);
    }

    public final ElementFactory getFactory(String type) {
        return this.factories.get(type);
    }

    public final EntityKey getListKey(ServiceLayerMessage message) {
        String id = message.payload.optString("id", null);
        return new EntityKey(message.payload.optString("type"), id);
    }
}
