/*
 * Holds one group member as plain public fields, fills them from a JSON object, and gives value
 * equality and an independent copy. A new member starts with empty strings, not admin, and an
 * exists state of MAYBE, and fromJson overwrites only the keys it finds.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A member of a group, keyed by uri.
 */
public class ActiveMember implements Entity {
    public String uri = "";
    public String groupUri = "";
    public boolean admin = false;
    /**
     * Not read by fromJson; it changes only through setExists or direct assignment, yet it counts
     * in equals and hashCode.
     */
    public TriState exists = TriState.MAYBE;

    public ActiveMember() {
    }

    private ActiveMember(ActiveMember other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.admin = other.admin;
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
        // The JSON key is isAdmin, not admin.
        this.admin = json.optBoolean("isAdmin", this.admin);
    }

    @Override
    public Entity copy() {
        return new ActiveMember(this);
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
        ActiveMember other = (ActiveMember) obj;
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.admin == other.admin
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        // Booleans mix in 1231 for true and 1237 for false, the same values Boolean.hashCode
        // gives.
        result = result * 31 + (this.admin ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
