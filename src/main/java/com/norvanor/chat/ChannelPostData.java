/*
 * Models a channel post: title and body, an optional video and call-to-action object, images,
 * counters kept as text, and the user's own read, reported and liked marks. fromJson maps server
 * keys onto fields, several under different names, and merges them over the current values. copy
 * duplicates the fields but shares the video, callToAction and images objects with the source.
 * equals covers every field, while hashCode mixes a subset of them.
 */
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
    /** The post's video, with its "playlistUrl" and "duration"; empty for other posts. */
    public JSONObject video = new JSONObject();
    /** The post's button: its text and url. */
    public JSONObject callToAction = new JSONObject();
    /**
     * Kept as text, like hypesCount and commentsCount; a numeric JSON value is stored as its
     * printed form, so 5 becomes "5".
     */
    public String readCount = "";
    /** How many times the post was reported. */
    public long flagCount = 0L;
    public long timestamp = 0L;
    /**
     * Holds only object elements of the "images" array; all other elements are skipped.
     */
    public List<JSONObject> images = new ArrayList<>();
    /** The user has reported (flagged) the post. */
    public boolean isReported = false;
    /** For a repost, the channel the post was taken from; "" otherwise. */
    public String sourceChannelUri = "";
    /** The user has read the post. */
    public boolean isRead = false;
    /** The user has liked (hyped) the post. */
    public boolean isHyped = false;
    /** The counts stay strings exactly as received. */
    public String hypesCount = "";
    public String commentsCount = "";
    public TriState exists = TriState.MAYBE;

    public ChannelPostData() {
    }

    private ChannelPostData(ChannelPostData other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.title = other.title;
        this.body = other.body;
        // video, callToAction and images are the same instances as the source's, so editing their
        // contents through either post shows in both. fromJson on one post replaces its own
        // reference and leaves the other alone.
        this.video = other.video;
        this.callToAction = other.callToAction;
        this.readCount = other.readCount;
        this.isRead = other.isRead;
        this.flagCount = other.flagCount;
        this.timestamp = other.timestamp;
        this.images = other.images;
        this.isReported = other.isReported;
        this.sourceChannelUri = other.sourceChannelUri;
        this.isHyped = other.isHyped;
        this.hypesCount = other.hypesCount;
        this.commentsCount = other.commentsCount;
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
        // A value under "video" or "callToAction" that is not a JSON object is ignored, and the
        // previous object stays.
        if (json.optJSONObject("video") != null) {
            this.video = json.optJSONObject("video");
        }
        if (json.optJSONObject("callToAction") != null) {
            this.callToAction = json.optJSONObject("callToAction");
        }
        this.readCount = json.optString("readCount", this.readCount);
        // "isRead" is applied here and "read" again further down, so when both keys are present,
        // "read" decides the final value.
        this.isRead = json.optBoolean("isRead", this.isRead);
        this.flagCount = json.optLong("flagCount", this.flagCount);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            // Goes through text and Double.parseDouble, so 12.9 loads as 12 and an empty value as
            // 0. Text that is not a number throws NumberFormatException, leaving the fields set
            // before this line already changed.
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // optJSONArray returns null for a missing key or a non-array value, and both keep the old
        // images. An actual array always replaces the list, so [] clears it.
        JSONArray imageArray = json.optJSONArray("images");
        if (imageArray != null) {
            this.images = new ArrayList<>();
            for (int i = 0; i < imageArray.length(); i++) {
                if (imageArray.optJSONObject(i) != null) {
                    this.images.add(imageArray.optJSONObject(i));
                }
            }
        }
        // Server keys differ from field names from here on: "flagged" feeds isReported, "hyped"
        // feeds isHyped, "likeCount" feeds hypesCount and "commentCount" feeds commentsCount.
        this.isReported = json.optBoolean("flagged", this.isReported);
        this.sourceChannelUri = json.optString("sourceChannelUri", this.sourceChannelUri);
        this.isRead = json.optBoolean("read", this.isRead);
        this.isHyped = json.optBoolean("hyped", this.isHyped);
        this.hypesCount = json.optString("likeCount", this.hypesCount);
        this.commentsCount = json.optString("commentCount", this.commentsCount);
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
                && this.video.toString().equals(other.video.toString())
                && this.callToAction.toString().equals(other.callToAction.toString())
                && this.readCount.equals(other.readCount)
                && this.isRead == other.isRead
                && this.flagCount == other.flagCount
                && this.timestamp == other.timestamp
                && this.images.toString().equals(other.images.toString())
                && this.isReported == other.isReported
                && this.sourceChannelUri.equals(other.sourceChannelUri)
                && this.isHyped == other.isHyped
                && this.hypesCount.equals(other.hypesCount)
                && this.commentsCount.equals(other.commentsCount)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Leaves out images, isReported and sourceChannelUri. Because equals checks every field
        // mixed in here, equal posts still always produce equal hashes; posts that differ only in
        // the omitted fields simply collide.
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.body.hashCode();
        result = result * 31 + this.video.toString().hashCode();
        result = result * 31 + this.callToAction.toString().hashCode();
        result = result * 31 + this.readCount.hashCode();
        result = result * 31 + (this.isRead ? 1231 : 1237);
        result = result * 31 + (int) (this.flagCount ^ (this.flagCount >>> 32));
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + (this.isHyped ? 1231 : 1237);
        result = result * 31 + this.hypesCount.hashCode();
        result = result * 31 + this.commentsCount.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
