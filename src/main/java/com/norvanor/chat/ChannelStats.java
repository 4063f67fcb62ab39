package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * Figures of one channel (subscribers, views, likes), keyed by id.
 */
public class ChannelStats implements Entity {
    public String id = "";
    public TriState exists = TriState.MAYBE;
    public String subscriberCount = "";

    public ChannelStats() {
    }

    private ChannelStats(ChannelStats other) {
        this.id = other.id;
        this.exists = other.exists;
        this.subscriberCount = other.subscriberCount;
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
        this.subscriberCount = json.optString("subscriberCount", this.subscriberCount);
    }

    @Override
    public Entity copy() {
        return new ChannelStats(this);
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
        ChannelStats other = (ChannelStats) obj;
        return this.id.equals(other.id)
                && this.exists == other.exists
                && this.subscriberCount.equals(other.subscriberCount);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + this.subscriberCount.hashCode();
        return result;
    }
}
