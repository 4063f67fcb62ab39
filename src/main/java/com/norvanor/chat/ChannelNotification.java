/*
 * Models a notification about a channel: which channel, when it happened, how many events it
 * covers, a free-form data object, a NotificationType and a read mark. fromJson merges one JSON
 * object over the current values. copy duplicates the fields but shares the same data object with
 * the source. equals and hashCode both read data through its JSON text, so equal notifications
 * hash alike.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A notification about a channel, keyed by id.
 */
public class ChannelNotification implements Entity {
    public String id = "";
    public String channelUri = "";
    public long timestamp = 0L;
    public long count = 0L;
    /**
     * Replaced only when "data" holds a JSON object; any other value under that key leaves the
     * current object in place.
     */
    public JSONObject data = new JSONObject();
    public NotificationType type = NotificationType.Unspecified;
    public boolean read = false;
    public TriState exists = TriState.MAYBE;

    public ChannelNotification() {
    }

    private ChannelNotification(ChannelNotification other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.timestamp = other.timestamp;
        this.count = other.count;
        // Same JSONObject instance as the source, so editing its keys through either notification
        // changes both.
        this.data = other.data;
        this.type = other.type;
        this.read = other.read;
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
        this.channelUri = json.optString("channelUri", this.channelUri);
        // Reads the timestamp as text and then as a double, so 12, "12" and 12.9 all load, the
        // last truncated to 12. An empty value gives 0. Text that is not a number throws
        // NumberFormatException, with id and channelUri already updated and the later fields
        // untouched.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.count = json.optLong("count", this.count);
        if (json.optJSONObject("data") != null) {
            this.data = json.optJSONObject("data");
        }
        // A present type key always replaces the type, so a mismatched case such as
        // "commentOnPost" resets it to Unspecified.
        if (json.has("type")) {
            this.type = NotificationType.fromString(json.optString("type"));
        }
        this.read = json.optBoolean("read", this.read);
    }

    @Override
    public Entity copy() {
        return new ChannelNotification(this);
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
        ChannelNotification other = (ChannelNotification) obj;
        return this.id.equals(other.id)
                && this.channelUri.equals(other.channelUri)
                && this.timestamp == other.timestamp
                && this.count == other.count
                && this.data.toString().equals(other.data.toString())
                && this.type == other.type
                && this.read == other.read
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + (int) (this.count ^ (this.count >>> 32));
        result = result * 31 + this.data.toString().hashCode();
        result = result * 31 + this.type.hashCode();
        result = result * 31 + (this.read ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    public enum NotificationType {
        /**
         * Unspecified is both the field's starting value and the result of fromString for any name
         * that does not match exactly.
         */
        Unspecified, CommentOnComments, CommentOnPost, FavoriteChannelPost;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static NotificationType fromString(String value) {
            for (NotificationType v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
