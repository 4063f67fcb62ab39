/*
 * Identifies a flagged comment by channel URI, post id and comment id, and merges partial JSON
 * updates into those three fields. It carries an exists flag that changes only through setExists.
 * The three parts form the lookup key. equals and hashCode cover them plus exists, so the same
 * comment with a different exists value is not equal.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A comment on a channel post that someone flagged, keyed by channel, post and id.
 */
public class FlaggedChannelPostComment implements Entity {
    public String channelUri = "";
    public String postId = "";
    public String id = "";
    public TriState exists = TriState.MAYBE;

    public FlaggedChannelPostComment() {
    }

    /**
     * Copy used by copy(). Fields added later must also go into fromJson, equals and hashCode.
     */
    private FlaggedChannelPostComment(FlaggedChannelPostComment other) {
        this.channelUri = other.channelUri;
        this.postId = other.postId;
        this.id = other.id;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // Joins three parts with '|', so channel "ch1", post "p7" and comment "c3" give
        // "ch1|p7|c3". A '|' inside any part can make two different comments share a key.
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
    }

    @Override
    public Entity copy() {
        return new FlaggedChannelPostComment(this);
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
        FlaggedChannelPostComment other = (FlaggedChannelPostComment) obj;
        return this.channelUri.equals(other.channelUri)
                && this.postId.equals(other.postId)
                && this.id.equals(other.id)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.postId.hashCode();
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
