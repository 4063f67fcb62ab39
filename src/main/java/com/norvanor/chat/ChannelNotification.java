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
    public TriState exists = TriState.MAYBE;

    public ChannelNotification() {
    }

    private ChannelNotification(ChannelNotification other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.timestamp = other.timestamp;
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
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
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
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
