/*
 * Holds the state of one timed message as a mutable record keyed by id. It tracks whether the
 * message expired, was read or viewed, its duration, its screenshotAlert flag and an image id.
 * fromJson applies partial json updates, copy returns a field-by-field snapshot, and equals and
 * hashCode cover all eight fields, exists included.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * The timing of an ephemeral (timed) message, keyed by id.
 */
public class EphemeralMetaData implements Entity {
    public String id = "";
    public boolean expired = false;
    public long duration = 0L;
    public boolean screenshotAlert = false;
    public boolean read = false;
    public String imageId = "";
    public boolean viewed = false;
    public TriState exists = TriState.MAYBE;

    public EphemeralMetaData() {
    }

    /**
     * Copy constructor used by copy(). Every field is copied, so reassigning one on either object
     * leaves the other unchanged.
     */
    private EphemeralMetaData(EphemeralMetaData other) {
        this.id = other.id;
        this.expired = other.expired;
        this.duration = other.duration;
        this.screenshotAlert = other.screenshotAlert;
        this.read = other.read;
        this.imageId = other.imageId;
        this.viewed = other.viewed;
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
        // Each flag keeps its current value when its key is missing or its value can't be read as
        // a boolean.
        this.expired = json.optBoolean("expired", this.expired);
        // duration takes any json value optLong can read as a number. A missing or unreadable
        // value keeps the current duration.
        this.duration = json.optLong("duration", this.duration);
        this.screenshotAlert = json.optBoolean("screenshotAlert", this.screenshotAlert);
        this.read = json.optBoolean("read", this.read);
        this.imageId = json.optString("imageId", this.imageId);
        this.viewed = json.optBoolean("viewed", this.viewed);
    }

    @Override
    public Entity copy() {
        return new EphemeralMetaData(this);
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
        // getClass is used rather than instanceof, so a subclass instance never equals this type.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EphemeralMetaData other = (EphemeralMetaData) obj;
        return this.id.equals(other.id)
                && this.expired == other.expired
                && this.duration == other.duration
                && this.screenshotAlert == other.screenshotAlert
                && this.read == other.read
                && this.imageId.equals(other.imageId)
                && this.viewed == other.viewed
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        // 1231 and 1237 match Boolean.hashCode for true and false, and the flags use them below as
        // well.
        result = result * 31 + (this.expired ? 1231 : 1237);
        // Folds the 64-bit duration into 32 bits by xoring its halves, as Long.hashCode does. For
        // example, duration 1L<<32 gives 1.
        result = result * 31 + (int) (this.duration ^ (this.duration >>> 32));
        result = result * 31 + (this.screenshotAlert ? 1231 : 1237);
        result = result * 31 + (this.read ? 1231 : 1237);
        result = result * 31 + this.imageId.hashCode();
        result = result * 31 + (this.viewed ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
