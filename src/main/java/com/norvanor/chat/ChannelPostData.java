package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of a channel, keyed by id.
 */
public class ChannelPostData implements Entity {
    public String id = "";
    public String channelUri = "";
    public String title = "";
    public String body = "";
    public long timestamp = 0L;
    public List<JSONObject> images = new ArrayList<>();
    /** The user has reported (flagged) the post. */
    public boolean isReported = false;
    /** For a repost, the channel the post was taken from; "" otherwise. */
    public String sourceChannelUri = "";
    public TriState exists = TriState.MAYBE;

    public ChannelPostData() {
    }

    private ChannelPostData(ChannelPostData other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.title = other.title;
        this.body = other.body;
        this.timestamp = other.timestamp;
        this.images = other.images;
        this.isReported = other.isReported;
        this.sourceChannelUri = other.sourceChannelUri;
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
        this.title = json.optString("title", this.title);
        this.body = json.optString("body", this.body);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        JSONArray imageArray = json.optJSONArray("images");
        if (imageArray != null) {
            this.images = new ArrayList<>();
            for (int i = 0; i < imageArray.length(); i++) {
                if (imageArray.optJSONObject(i) != null) {
                    this.images.add(imageArray.optJSONObject(i));
                }
            }
        }
        this.isReported = json.optBoolean("flagged", this.isReported);
        this.sourceChannelUri = json.optString("sourceChannelUri", this.sourceChannelUri);
    }

    @Override
    public Entity copy() {
        return new ChannelPostData(this);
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
        ChannelPostData other = (ChannelPostData) obj;
        return this.id.equals(other.id)
                && this.channelUri.equals(other.channelUri)
                && this.title.equals(other.title)
                && this.body.equals(other.body)
                && this.timestamp == other.timestamp
                && this.images.equals(other.images)
                && this.isReported == other.isReported
                && this.sourceChannelUri.equals(other.sourceChannelUri)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.body.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
