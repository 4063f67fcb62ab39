/*
 * Holds one saved status text as a mutable entity whose key is a numeric id. fromJson merges id,
 * status and showBusy into the current fields, turning the id from whatever text form the JSON
 * holds into a long through parseId. getId turns it back into decimal text, e.g. 42 gives "42".
 * exists is set only via setExists and is compared, copied and hashed with the rest.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * One of the user's saved status texts (a "status" list element), keyed by id. showBusy marks the
 * status as busy.
 */
public class StatusMessage implements Entity {
    public long id = 0L;
    public String status = "";
    public boolean showBusy = false;
    public TriState exists = TriState.MAYBE;

    public StatusMessage() {
    }

    private StatusMessage(StatusMessage other) {
        this.id = other.id;
        this.status = other.status;
        this.showBusy = other.showBusy;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return String.valueOf(this.id);
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        if (json.has("id")) {
            String raw = json.optString("id", "");
            // An empty id value resets the id to 0 instead of keeping the old one.
            this.id = raw.isEmpty() ? 0L : parseId(raw);
        }
        this.status = json.optString("status", this.status);
        this.showBusy = json.optBoolean("showBusy", this.showBusy);
    }

    /**
     * Tries an exact integer parse first, so large ids keep every digit. Only text that is not a
     * plain integer, such as "42.0" or "1e3", goes through a double and is truncated, to 42 or
     * 1000. Text that is neither throws NumberFormatException from the second parse.
     */
    private static long parseId(String raw) {
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(raw);
        }
    }

    @Override
    public Entity copy() {
        return new StatusMessage(this);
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
        StatusMessage other = (StatusMessage) obj;
        return this.id == other.id
                && this.status.equals(other.status)
                && this.showBusy == other.showBusy
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + (int) (this.id ^ (this.id >>> 32));
        result = result * 31 + this.status.hashCode();
        result = result * 31 + (this.showBusy ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
