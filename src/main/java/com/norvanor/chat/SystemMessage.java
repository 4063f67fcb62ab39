/*
 * Holds one message from the service as a mutable entity keyed by id, with its text, time, sender
 * and two display flags. fromJson merges a JSON object into the current fields, converting the
 * timestamp through a double and the shown key into YES or NO. exists changes only through
 * setExists. copy, equals and hashCode cover all seven fields.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A message of the service to the user, keyed by id.
 */
public class SystemMessage implements Entity {
    public String id = "";
    public String message = "";
    public long timestamp = 0L;
    /**
     * Three-valued, unlike isRead: it stays MAYBE until a "shown" key has been read, then becomes
     * YES or NO.
     */
    public TriState shown = TriState.MAYBE;
    public boolean isRead = false;
    /** The user the message comes from; "" for the service itself. */
    public String senderUri = "";
    public TriState exists = TriState.MAYBE;

    public SystemMessage() {
    }

    private SystemMessage(SystemMessage other) {
        this.id = other.id;
        this.message = other.message;
        this.timestamp = other.timestamp;
        this.shown = other.shown;
        this.isRead = other.isRead;
        this.senderUri = other.senderUri;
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
        this.message = json.optString("message", this.message);
        this.isRead = json.optBoolean("isRead", this.isRead);
        this.senderUri = json.optString("senderUri", this.senderUri);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            // Parsed as a double and then truncated, so "1700000000000", "1.7E12" and "1500.9" all
            // work, the last giving 1500. An empty value resets the time to 0, and non-numeric
            // text throws NumberFormatException.
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        if (json.has("shown")) {
            // optBoolean without a default gives false for a value that is not a boolean, so only
            // a true value yields YES.
            this.shown = json.optBoolean("shown") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new SystemMessage(this);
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
        SystemMessage other = (SystemMessage) obj;
        // Both flags take part in equality, so the same message read and unread, or shown and not
        // yet known, counts as two different values.
        return this.id.equals(other.id)
                && this.message.equals(other.message)
                && this.timestamp == other.timestamp
                && this.shown == other.shown
                && this.isRead == other.isRead
                && this.senderUri.equals(other.senderUri)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.message.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.shown.hashCode();
        result = result * 31 + (this.isRead ? 1231 : 1237);
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
