/*
 * Models one comment on a channel post: its author, text, time, moderation flags and avatar
 * images. fromJson merges server JSON into the fields, copy makes a second instance, and equals
 * and hashCode both cover every field, including exists. The text, flags and counts are plain
 * values, but avatarImages is a list of JSON objects that copy passes over by reference, so the
 * original and the copy share that list. exists is never read from JSON; only setExists changes
 * it.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a channel post, keyed by commentId.
 */
public class ChannelComment implements Entity {
    public String commentId = "";
    public String userUri = "";
    public String userName = "";
    public String text = "";
    public long timestamp = 0;
    public boolean blocked = false;
    public boolean postedByChannel = false;
    /**
     * Holds only JSON objects, because fromJson drops every other kind of array element.
     */
    public List<JSONObject> avatarImages = new ArrayList<JSONObject>();
    public boolean isReported = false;
    /** How many times the comment was reported. */
    public long flagCount = 0;
    public boolean isModerator = false;
    public boolean isSelf = false;
    public TriState exists = TriState.MAYBE;

    public ChannelComment() {
    }

    private ChannelComment(ChannelComment other) {
        this.commentId = other.commentId;
        this.userUri = other.userUri;
        this.userName = other.userName;
        this.text = other.text;
        this.timestamp = other.timestamp;
        this.blocked = other.blocked;
        this.postedByChannel = other.postedByChannel;
        // Shares the list itself rather than copying it, so an add or remove on one comment's
        // avatarImages also shows in the other until fromJson swaps in a new list.
        this.avatarImages = other.avatarImages;
        this.isReported = other.isReported;
        this.flagCount = other.flagCount;
        this.isModerator = other.isModerator;
        this.isSelf = other.isSelf;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.commentId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.commentId = json.optString("commentId", this.commentId);
        this.userUri = json.optString("userUri", this.userUri);
        this.userName = json.optString("userName", this.userName);
        this.text = json.optString("text", this.text);
        // optLong also accepts numeric strings such as "42"; a value it cannot read as a number
        // leaves the current value in place.
        this.timestamp = json.optLong("timestamp", this.timestamp);
        this.blocked = json.optBoolean("blocked", this.blocked);
        this.postedByChannel = json.optBoolean("postedByChannel", this.postedByChannel);
        // When the key is present, the list is always reset. A value that is not an array leaves
        // avatarImages empty instead of keeping the old images. For example, [{...}, 5, {...}]
        // gives two entries, because the 5 is skipped.
        if (json.has("avatarImages")) {
            this.avatarImages = new ArrayList<JSONObject>();
            JSONArray array = json.optJSONArray("avatarImages");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    this.avatarImages.add(array.optJSONObject(i));
                }
            }
        }
        this.isReported = json.optBoolean("isReported", this.isReported);
        this.flagCount = json.optLong("flagCount", this.flagCount);
        this.isModerator = json.optBoolean("isModerator", this.isModerator);
        this.isSelf = json.optBoolean("isSelf", this.isSelf);
    }

    @Override
    public Entity copy() {
        return new ChannelComment(this);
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
        ChannelComment other = (ChannelComment) obj;
        return this.commentId.equals(other.commentId)
                && this.userUri.equals(other.userUri)
                && this.userName.equals(other.userName)
                && this.text.equals(other.text)
                && this.timestamp == other.timestamp
                && this.blocked == other.blocked
                && this.postedByChannel == other.postedByChannel
                && this.avatarImages.toString().equals(other.avatarImages.toString())
                && this.isReported == other.isReported
                && this.flagCount == other.flagCount
                && this.isModerator == other.isModerator
                && this.isSelf == other.isSelf
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.commentId.hashCode();
        result = result * 31 + this.userUri.hashCode();
        result = result * 31 + this.userName.hashCode();
        result = result * 31 + this.text.hashCode();
        // Folds the long to an int the way Long.hashCode does, XOR-ing the upper 32 bits into the
        // lower ones: 2^32+5 becomes (2^32+5) ^ 1 = 2^32+4, and the cast keeps 4.
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = result * 31 + (this.blocked ? 1231 : 1237);
        result = result * 31 + (this.postedByChannel ? 1231 : 1237);
        result = result * 31 + this.avatarImages.toString().hashCode();
        result = result * 31 + (this.isReported ? 1231 : 1237);
        result = result * 31 + (int) (this.flagCount ^ (this.flagCount >>> 32));
        result = result * 31 + (this.isModerator ? 1231 : 1237);
        result = result * 31 + (this.isSelf ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
