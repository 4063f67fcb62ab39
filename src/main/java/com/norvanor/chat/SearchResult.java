/*
 * Represents one hit of a channel search as a small mutable entity. fromJson merges id and
 * channelUri into the current values, getId returns id as the key, and exists is changed only by
 * setExists. copy, equals and hashCode all cover the three fields, so two results are equal only
 * when id, channelUri and exists all match.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * One channel found by a channel search (a searchedChannel element), keyed by id.
 */
public class SearchResult implements Entity {
    public String id = "";
    public String channelUri = "";
    public TriState exists = TriState.MAYBE;

    public SearchResult() {
    }

    private SearchResult(SearchResult other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // The key comes from id alone, so two results naming the same channelUri under different
        // ids stay separate entities.
        return this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.id = json.optString("id", this.id);
        this.channelUri = json.optString("channelUri", this.channelUri);
    }

    @Override
    public Entity copy() {
        return new SearchResult(this);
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
        SearchResult other = (SearchResult) obj;
        return this.id.equals(other.id)
                && this.channelUri.equals(other.channelUri)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Combines the three fields in the order equals checks them, using the usual multiplier of
        // 31.
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
