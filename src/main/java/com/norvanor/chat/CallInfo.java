/*
 * Holds one call event as a mutable Entity: fromJson merges a JSON object over the current fields,
 * copy duplicates them, and exists is set only through setExists, never from JSON. equals and
 * hashCode take all nine fields, exists included, so the same call with a different exists value
 * counts as a different entity.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A call event of a chat, keyed by id.
 */
public class CallInfo implements Entity {
    /**
     * Strings start empty, not null, which lets equals and hashCode call methods on them without
     * checks.
     */
    public String id = "";
    public String conversationUri = "";
    public long timestamp = 0L;
    public CallState state = CallState.Unspecified;
    public boolean incoming = false;
    public long duration = 0L;
    public String peerId = "";
    public boolean protectedCall = false;
    public TriState exists = TriState.MAYBE;

    public CallInfo() {
    }

    /**
     * Every field is a string, primitive or enum, so the copy shares no mutable state with the
     * source.
     */
    private CallInfo(CallInfo other) {
        this.id = other.id;
        this.conversationUri = other.conversationUri;
        this.timestamp = other.timestamp;
        this.state = other.state;
        this.incoming = other.incoming;
        this.duration = other.duration;
        this.peerId = other.peerId;
        this.protectedCall = other.protectedCall;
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
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        if (json.has("timestamp")) {
            // The value is read as text, parsed as a double and then truncated: "1.5E12" gives
            // 1500000000000 and "99.7" gives 99. An empty string gives 0, and text that is not a
            // number throws NumberFormatException out of fromJson.
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        if (json.has("state")) {
            // A present but unrecognised state becomes Unspecified rather than keeping the old
            // state.
            this.state = CallState.fromString(json.optString("state"));
        }
        this.incoming = json.optBoolean("incoming", this.incoming);
        this.duration = json.optLong("duration", this.duration);
        this.peerId = json.optString("peerId", this.peerId);
        this.protectedCall = json.optBoolean("protectedCall", this.protectedCall);
    }

    @Override
    public Entity copy() {
        return new CallInfo(this);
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
        CallInfo other = (CallInfo) obj;
        return this.id.equals(other.id)
                && this.conversationUri.equals(other.conversationUri)
                && this.timestamp == other.timestamp
                && this.state == other.state
                && this.incoming == other.incoming
                && this.duration == other.duration
                && this.peerId.equals(other.peerId)
                && this.protectedCall == other.protectedCall
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        // A long is folded into an int by xoring its high and low halves, and booleans use 1231
        // and 1237, as Long.hashCode and Boolean.hashCode do.
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.state.hashCode();
        result = result * 31 + (this.incoming ? 1231 : 1237);
        result = result * 31 + (int) (this.duration ^ (this.duration >>> 32));
        result = result * 31 + this.peerId.hashCode();
        result = result * 31 + (this.protectedCall ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    public enum CallState {
        Unspecified, Busy, Cancelled, ConnectionError, Declined, Disconnected, Ended, Missed, Unavailable;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static CallState fromString(String value) {
            // Case matters and null matches nothing, so "ended" and null both give Unspecified.
            for (CallState v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
