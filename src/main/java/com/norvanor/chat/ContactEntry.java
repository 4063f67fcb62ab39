/*
 * Holds one mapping from a PIN to a user uri as a mutable record keyed by pin. fromJson applies
 * partial json updates and copy snapshots the record. equals and hashCode cover all four fields,
 * so two entries with the same pin and uri still differ if their state or exists differ.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * Which user a PIN belongs to, keyed by pin.
 */
public class ContactEntry implements Entity {
    public String pin = "";
    public String userUri = "";
    public TriState state = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public ContactEntry() {
    }

    /**
     * Copy constructor used by copy(). It copies each field, so later reassignments on either
     * object don't reach the other.
     */
    private ContactEntry(ContactEntry other) {
        this.pin = other.pin;
        this.userUri = other.userUri;
        this.state = other.state;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.pin;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.pin = json.optString("pin", this.pin);
        this.userUri = json.optString("userUri", this.userUri);
        // state changes only when the key is present. A true value gives YES, and any other value,
        // including one optBoolean can't read as a boolean, gives NO. Without the key, state keeps
        // its value, which starts as MAYBE.
        if (json.has("state")) {
            this.state = json.optBoolean("state") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new ContactEntry(this);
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
        ContactEntry other = (ContactEntry) obj;
        return this.pin.equals(other.pin)
                && this.userUri.equals(other.userUri)
                && this.state == other.state
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.pin.hashCode();
        result = result * 31 + this.userUri.hashCode();
        // state and exists are mixed in through their own hashCode, in the same order equals
        // checks them.
        result = result * 31 + this.state.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
