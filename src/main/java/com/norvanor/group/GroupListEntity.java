/*
 * Holds one list of a group as a mutable Entity keyed by uri. fromJson patches it from JSON, copy
 * duplicates it, and equals and hashCode compare it by value. numItems and timestamp share the
 * string-to-double-to-long parse. canDelete stays MAYBE until a JSON object carries that key.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A list of a group (to-do, shopping, ...), keyed by uri.
 */
public class GroupListEntity implements Entity {
    public String uri = "";
    public String groupUri = "";
    public String name = "";
    /**
     * A count taken from the JSON; nothing here derives it from item entities.
     */
    public long numItems = 0L;
    public long timestamp = 0L;
    /** Whether the user may delete the list. */
    public TriState canDelete = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public GroupListEntity() {
    }

    /**
     * Copies every field, including canDelete and exists.
     */
    private GroupListEntity(GroupListEntity other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.name = other.name;
        this.numItems = other.numItems;
        this.timestamp = other.timestamp;
        this.canDelete = other.canDelete;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.uri = json.optString("uri", this.uri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.name = json.optString("name", this.name);
        // Read as text and parsed as a double, so 3 and "3.0" both give 3, "" gives 0, and
        // non-numeric text throws NumberFormatException out of fromJson.
        if (json.has("numItems")) {
            String raw = json.optString("numItems", "");
            this.numItems = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // A present key gives YES or NO, with any value optBoolean cannot read as true counting as
        // NO. An absent key keeps the current value.
        if (json.has("canDelete")) {
            this.canDelete = json.optBoolean("canDelete") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new GroupListEntity(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupListEntity other = (GroupListEntity) obj;
        // Compares every field, canDelete and exists included.
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.name.equals(other.name)
                && this.numItems == other.numItems
                && this.timestamp == other.timestamp
                && this.canDelete == other.canDelete
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier recipe with longs folded as (int)(v ^ v >>> 32); every field hashed
        // is also compared in equals.
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (int) (this.numItems ^ (this.numItems >>> 32));
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
