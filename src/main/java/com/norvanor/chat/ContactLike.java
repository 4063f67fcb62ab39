/*
 * Records one user's like of one feed update, keyed by both ids joined with '|'. fromJson applies
 * partial json updates, copy snapshots the record, and equals compares all four fields.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A like of a contact on a feed update, keyed by update and user.
 */
public class ContactLike implements Entity {
    public String recentUpdateId = "";
    public String userUri = "";
    /** When the like was given, in seconds. */
    public long timestamp = 0L;
    public TriState exists = TriState.MAYBE;

    public ContactLike() {
    }

    private ContactLike(ContactLike other) {
        this.recentUpdateId = other.recentUpdateId;
        this.userUri = other.userUri;
        this.timestamp = other.timestamp;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // The id is built from both fields. With recentUpdateId "u1" and userUri "x", the id is
        // "u1|x", so the id changes whenever fromJson changes either part.
        return this.recentUpdateId + '|' + this.userUri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.recentUpdateId = json.optString("recentUpdateId", this.recentUpdateId);
        this.userUri = json.optString("userUri", this.userUri);
        // optLong falls back to the current timestamp when the key is absent or its value can't be
        // read as a number.
        this.timestamp = json.optLong("timestamp", this.timestamp);
    }

    @Override
    public Entity copy() {
        return new ContactLike(this);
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
        ContactLike other = (ContactLike) obj;
        return this.recentUpdateId.equals(other.recentUpdateId)
                && this.userUri.equals(other.userUri)
                && this.timestamp == other.timestamp
                && this.exists == other.exists;
    }

    /**
     * timestamp is not hashed. Likes that are equal still hash equal, and likes that differ only
     * in time share a hash.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.recentUpdateId.hashCode();
        result = result * 31 + this.userUri.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
