/*
 * Describes one featured channel as a mutable record keyed by uri, with its name, avatar uri and a
 * video flag. fromJson applies partial json updates, copy snapshots the record through the private
 * constructor, and equals and hashCode both cover every field.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A channel the service features, keyed by uri.
 */
public class FeaturedChannel implements Entity {
    /**
     * uri is also the entity id, so a "uri" key handled by fromJson changes what getId returns.
     */
    public String uri = "";
    public String name = "";
    public String avatarUri = "";
    public boolean hasVideo = false;
    public TriState exists = TriState.MAYBE;

    public FeaturedChannel() {
    }

    /**
     * Copy constructor used by copy(). It copies each field, so later reassignments on one object
     * don't affect the other.
     */
    private FeaturedChannel(FeaturedChannel other) {
        this.uri = other.uri;
        this.name = other.name;
        this.avatarUri = other.avatarUri;
        this.hasVideo = other.hasVideo;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.uri = json.optString("uri", this.uri);
        this.name = json.optString("name", this.name);
        this.avatarUri = json.optString("avatarUri", this.avatarUri);
        // hasVideo keeps its value when the key is missing or its value can't be read as a
        // boolean.
        this.hasVideo = json.optBoolean("hasVideo", this.hasVideo);
    }

    @Override
    public Entity copy() {
        return new FeaturedChannel(this);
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
        // getClass is used rather than instanceof, so a subclass instance never equals a
        // FeaturedChannel.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FeaturedChannel other = (FeaturedChannel) obj;
        return this.uri.equals(other.uri)
                && this.name.equals(other.name)
                && this.avatarUri.equals(other.avatarUri)
                && this.hasVideo == other.hasVideo
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.avatarUri.hashCode();
        // 1231 and 1237 are the Boolean.hashCode values for true and false.
        result = result * 31 + (this.hasVideo ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
