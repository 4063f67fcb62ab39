package com.norvanor.chat.core;

import com.norvanor.util.TriState;

import org.json.JSONObject;

/**
 * A record of one of the core's lists: it is keyed by getId, filled from the core's JSON, copied
 * before a change is applied, and tells whether the core has it (YES), has not (NO) or is not known
 * yet (MAYBE).
 */
public interface Entity {
    String getId();

    void fromJson(JSONObject json);

    Entity copy();

    void setExists(TriState exists);

    TriState getExists();
}
