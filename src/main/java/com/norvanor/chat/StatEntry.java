package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * One element of the "stat" list, keyed by id: a statistic the core counted, with the name it is
 * reported under and its value as JSON text.
 */
public class StatEntry implements Entity {
    public String id = "";
    public String key = "";
    public String json = "";
    public TriState exists = TriState.MAYBE;

    public StatEntry() {
    }

    private StatEntry(StatEntry other) {
        this.id = other.id;
        this.key = other.key;
        this.json = other.json;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.id = json.optString("id", this.id);
        this.key = json.optString("key", this.key);
        this.json = json.optString("json", this.json);
    }

    @Override
    public Entity copy() {
        return new StatEntry(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }
}
