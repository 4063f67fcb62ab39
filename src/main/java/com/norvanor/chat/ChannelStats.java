package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures of one channel (subscribers, views, likes), keyed by id.
 */
public class ChannelStats implements Entity {
    public String id = "";
    public TriState exists = TriState.MAYBE;
    public String subscriberCount = "";
    public String visitCount = "";
    public String postCount = "";
    /** Share of each engagement type: objects with "type" (comment, visit, hype) and "percentage". */
    public List<JSONObject> engagements = new ArrayList<>();
    /** How subscribers joined: one object per join method. */
    public List<JSONObject> joinMethods = new ArrayList<>();

    public ChannelStats() {
    }

    private ChannelStats(ChannelStats other) {
        this.id = other.id;
        this.exists = other.exists;
        this.subscriberCount = other.subscriberCount;
        this.visitCount = other.visitCount;
        this.postCount = other.postCount;
        this.engagements = other.engagements;
        this.joinMethods = other.joinMethods;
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
        this.visitCount = json.optString("visitCount", this.visitCount);
        this.postCount = json.optString("postCount", this.postCount);
        this.engagements = objects(json.optJSONArray("engagements"), this.engagements);
        this.joinMethods = objects(json.optJSONArray("joinMethods"), this.joinMethods);
    }

    /** The objects of array, or current when the key is absent. */
    private static List<JSONObject> objects(JSONArray array, List<JSONObject> current) {
        if (array == null) {
            return current;
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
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
                && this.subscriberCount.equals(other.subscriberCount)
                && this.visitCount.equals(other.visitCount)
                && this.postCount.equals(other.postCount)
                && this.engagements.equals(other.engagements)
                && this.joinMethods.equals(other.joinMethods);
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
