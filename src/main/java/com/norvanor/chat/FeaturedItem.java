package com.norvanor.chat;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

/**
 * A featured channel post, as listed under "featuredPost": the channel it belongs to and the post's
 * id. Keys absent from the json keep their current values.
 */
public class FeaturedItem implements Entity {
    public String channelUri = "";
    public String postId = "";
    public TriState exists = TriState.MAYBE;

    public FeaturedItem() {
    }

    private FeaturedItem(FeaturedItem other) {
        this.channelUri = other.channelUri;
        this.postId = other.postId;
        this.exists = other.exists;
    }

    /**
     * The post's key as the post list holds it (see PostAccessState.getId): channel uri and post id.
     */
    public String getPostId() {
        return this.channelUri + '|' + this.postId;
    }

    @Override
    public String getId() {
        return getPostId();
    }

    @Override
    public void fromJson(JSONObject json) {
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.postId = json.optString("postId", this.postId);
    }

    @Override
    public Entity copy() {
        return new FeaturedItem(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }
}
