/*
 * A contact entity identified by its uri. It is filled from JSON, duplicated field by field
 * through copy, and compared and hashed over all four fields. Because of that, two contacts with
 * equal data but different exists states are unequal.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A contact of the user, keyed by uri.
 */
public class Contact implements Entity {
    public String uri = "";
    public String pin = "";
    public String displayName = "";
    /**
     * Starts as MAYBE. fromJson never changes it; only setExists and copy do.
     */
    public TriState exists = TriState.MAYBE;

    public Contact() {
    }

    /**
     * Copying references is enough here, because String and enum values cannot change.
     */
    private Contact(Contact other) {
        this.uri = other.uri;
        this.pin = other.pin;
        this.displayName = other.displayName;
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
        // An absent key falls back to the current value, so a partial JSON object updates only the
        // keys it carries.
        this.uri = json.optString("uri", this.uri);
        this.pin = json.optString("pin", this.pin);
        this.displayName = json.optString("displayName", this.displayName);
    }

    @Override
    public Entity copy() {
        return new Contact(this);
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
        Contact other = (Contact) obj;
        // exists is an enum, so it is compared by identity.
        return this.uri.equals(other.uri)
                && this.pin.equals(other.pin)
                && this.displayName.equals(other.displayName)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal contacts hash alike.
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.pin.hashCode();
        result = result * 31 + this.displayName.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
