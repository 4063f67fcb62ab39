/*
 * Holds one channel post together with how the viewer sees it: access, hype and report flags,
 * counters kept as text, and JSON for images, a call to action and a video. fromJson overlays
 * updates whose keys partly differ from the field names, and getId joins the channel and post id
 * into one key. copy shares the images list and both JSON objects with the original. equals
 * compares the JSON parts by their text form, and hashCode uses a subset of the fields that equals
 * checks.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel post as the user may see it, keyed by channel and id.
 */
public class PostAccessState implements Entity {
    public String channelUri = "";
    public String id = "";
    public TriState accessState = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;
    public String title = "";
    public String content = "";
    /**
     * Holds only JSON objects, because fromJson drops array entries that are not objects.
     */
    public List<JSONObject> images = new ArrayList<JSONObject>();
    public JSONObject callToAction = new JSONObject();
    public JSONObject video = new JSONObject();
    /**
     * timestamp, commentsCount and hypesCount are kept as unparsed text, read from the keys
     * "timePosted", "commentCount" and "likeCount".
     */
    public String timestamp = "";
    public String commentsCount = "";
    public String hypesCount = "";
    public boolean isHyped = false;
    /** How many times the post has been reported (flagged). */
    public long flagCount = 0L;
    public String readCount = "";
    /** The user has reported (flagged) the post. */
    public boolean isReported = false;

    public PostAccessState() {
    }

    /**
     * Assigns images, callToAction and video by reference, so changing the contents of one of
     * these objects through either record shows up in both records and in their equals results.
     */
    private PostAccessState(PostAccessState other) {
        this.channelUri = other.channelUri;
        this.id = other.id;
        this.accessState = other.accessState;
        this.exists = other.exists;
        this.title = other.title;
        this.content = other.content;
        this.images = other.images;
        this.callToAction = other.callToAction;
        this.video = other.video;
        this.timestamp = other.timestamp;
        this.commentsCount = other.commentsCount;
        this.hypesCount = other.hypesCount;
        this.isHyped = other.isHyped;
        this.flagCount = other.flagCount;
        this.readCount = other.readCount;
        this.isReported = other.isReported;
    }

    @Override
    public String getId() {
        // The id is unique only within a channel. Channel "news" and id "42" give "news|42", so
        // the same id in another channel yields a different key.
        return this.channelUri + '|' + this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.id = json.optString("id", this.id);
        // A present key always becomes YES or NO; text that optBoolean cannot read as a boolean
        // gives NO.
        if (json.has("accessState")) {
            this.accessState = json.optBoolean("accessState") ? TriState.YES : TriState.NO;
        }
        this.title = json.optString("title", this.title);
        this.content = json.optString("content", this.content);
        // A present key replaces the whole list; an absent key keeps it. A fresh list is built
        // rather than clearing the old one, so a copy that shares the old list keeps its images. [
        // {a}, "x", {b} ] gives two images, and a value that is not an array gives an empty list.
        if (json.has("images")) {
            this.images = new ArrayList<JSONObject>();
            JSONArray array = json.optJSONArray("images");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    this.images.add(array.optJSONObject(i));
                }
            }
        }
        // Unlike images, these two are passed with their current value to JsonUtils.mergeJson
        // instead of being replaced. optJSONObject yields null when the key is missing or its
        // value is not an object.
        this.callToAction = JsonUtils.mergeJson(json.optJSONObject("callToAction"), this.callToAction);
        this.video = JsonUtils.mergeJson(json.optJSONObject("video"), this.video);
        this.timestamp = json.optString("timePosted", this.timestamp);
        this.commentsCount = json.optString("commentCount", this.commentsCount);
        this.hypesCount = json.optString("likeCount", this.hypesCount);
        this.isHyped = json.optBoolean("hyped", this.isHyped);
        // Unlike the other counters, this one is read as a number, so a value that cannot be read
        // as a long keeps the current count.
        this.flagCount = json.optLong("flagCount", this.flagCount);
        this.readCount = json.optString("readCount", this.readCount);
        // The "flagged" key feeds isReported, just as the "hyped" key above feeds isHyped.
        this.isReported = json.optBoolean("flagged", this.isReported);
    }

    @Override
    public Entity copy() {
        return new PostAccessState(this);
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
        PostAccessState other = (PostAccessState) obj;
        // images, callToAction and video are compared by their serialized text. Two values count
        // as equal only when toString produces the same string for both.
        return this.channelUri.equals(other.channelUri)
                && this.id.equals(other.id)
                && this.accessState == other.accessState
                && this.exists == other.exists
                && this.title.equals(other.title)
                && this.content.equals(other.content)
                && this.images.toString().equals(other.images.toString())
                && this.callToAction.toString().equals(other.callToAction.toString())
                && this.video.toString().equals(other.video.toString())
                && this.timestamp.equals(other.timestamp)
                && this.commentsCount.equals(other.commentsCount)
                && this.hypesCount.equals(other.hypesCount)
                && this.isHyped == other.isHyped
                && this.flagCount == other.flagCount
                && this.readCount.equals(other.readCount)
                && this.isReported == other.isReported;
    }

    @Override
    public int hashCode() {
        // Leaves out callToAction, video and isHyped, which is allowed because equal posts still
        // agree on every field used here. images is hashed from the same toString text that equals
        // compares, and any field added here must use the same form that equals uses.
        int result = 1;
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.accessState.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.content.hashCode();
        result = result * 31 + this.images.toString().hashCode();
        result = result * 31 + this.timestamp.hashCode();
        result = result * 31 + this.commentsCount.hashCode();
        result = result * 31 + this.hypesCount.hashCode();
        result = result * 31 + this.readCount.hashCode();
        result = result * 31 + (this.isReported ? 1231 : 1237);
        result = result * 31 + (int) (this.flagCount ^ (this.flagCount >>> 32));
        return result;
    }
}
