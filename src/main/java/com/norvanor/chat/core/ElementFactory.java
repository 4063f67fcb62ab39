package com.norvanor.chat.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app knows of one element type of the core: its name, the fields that key an element,
 * whether its elements are cached and kept, and the values a field takes when the core leaves it out.
 */
public final class ElementFactory {
    public final String type;
    public final List<String> keyFields;
    public boolean cacheable;
    public boolean persistent;
    public final Map<String, String> defaults = new HashMap<>();

    public ElementFactory(String type, List<String> keyFields) {
        this.type = type;
        this.keyFields = keyFields;
    }

    public final void putDefault(String field, String value) {
        this.defaults.put(field, value);
    }

    /**
     * The key object the core expects for an element id. An id over several key fields is the
     * fields' values joined with '|', as the entities build it.
     */
    public final JSONObject toElementKey(String id) {
        JSONObject key = new JSONObject();
        String[] parts = keyFields.size() > 1 ? id.split("\\|", -1) : new String[]{id};
        try {
            for (int i = 0; i < keyFields.size(); i++) {
                key.put(keyFields.get(i), i < parts.length ? parts[i] : "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return key;
    }

    public final JSONObject requestKey(String id) {
        return toElementKey(id);
    }
}
