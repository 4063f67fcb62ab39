package com.norvanor.data.settings;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import org.json.JSONObject;

/**
 * A named setting of the core (an element of its "global" list): its name is its id, its state
 * whether the core has it, and the core's JSON is merged into it.
 */
public interface Setting extends Entity {
    String getName();

    TriState getState();

    void setState(TriState state);

    @Override
    Setting copy();

    void mergeData(JSONObject json);

    @Override
    default String getId() {
        return getName();
    }

    @Override
    default void fromJson(JSONObject json) {
        mergeData(json);
    }

    @Override
    default void setExists(TriState exists) {
        setState(exists);
    }

    @Override
    default TriState getExists() {
        return getState();
    }
}
