package com.norvanor.chat.core;

import com.norvanor.util.ElementInstantiator;

import org.json.JSONObject;

/**
 * The id an element's JSON gives once loaded into its entity class.
 */
public final class ElementKeys {
    private ElementKeys() {
    }

    public static <T extends Entity> String idOf(JSONObject json, Class<T> elementClass) {
        Entity element = (Entity) ElementInstantiator.newInstance(elementClass);
        element.fromJson(json);
        return element.getId();
    }
}
