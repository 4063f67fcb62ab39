package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a channel post, keyed by channel, post and id.
 */
public class PostComment implements Entity {
    public String channelUri = "";
    public String postId = "";
    public String id = "";
    public String message = "";
    public String senderUri = "";
    public long timestamp = 0L;
    public boolean fromChannel = false;
    public String userName = "";
    public List<JSONObject> images = new ArrayList<JSONObject>();
    public TriState exists = TriState.MAYBE;
    public boolean topLevel = true;

    public PostComment() {
    }

    private PostComment(PostComment other) {
        this.channelUri = other.channelUri;
        this.postId = other.postId;
        this.id = other.id;
        this.message = other.message;
        this.senderUri = other.senderUri;
        this.timestamp = other.timestamp;
        this.fromChannel = other.fromChannel;
        this.userName = other.userName;
        this.images = new ArrayList<JSONObject>(other.images);
        this.exists = other.exists;
        this.topLevel = other.topLevel;
    }

    @Override
    public String getId() {
        return this.channelUri + '|' + this.postId + '|' + this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.postId = json.optString("postId", this.postId);
        this.id = json.optString("id", this.id);
        this.message = json.optString("message", this.message);
        this.senderUri = json.optString("senderUri", this.senderUri);
        this.topLevel = json.optBoolean("topLevel", this.topLevel);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.fromChannel = json.optBoolean("fromChannel", this.fromChannel);
        this.userName = json.optString("userName", this.userName);
        if (json.has("images")) {
            this.images = new ArrayList<JSONObject>();
            JSONArray array = json.optJSONArray("images");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    this.images.add(array.optJSONObject(i));
                }
            }
        }
    }

    @Override
    public Entity copy() {
        return new PostComment(this);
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
        PostComment other = (PostComment) obj;
        return this.channelUri.equals(other.channelUri)
                && this.postId.equals(other.postId)
                && this.id.equals(other.id)
                && this.topLevel == other.topLevel
                && this.message.equals(other.message)
                && this.senderUri.equals(other.senderUri)
                && this.timestamp == other.timestamp
                && this.fromChannel == other.fromChannel
                && this.userName.equals(other.userName)
                && this.images.equals(other.images)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.postId.hashCode();
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.message.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + (this.fromChannel ? 1231 : 1237);
        result = result * 31 + this.userName.hashCode();
        result = result * 31 + this.images.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + (this.topLevel ? 1231 : 1237);
        return result;
    }
}
