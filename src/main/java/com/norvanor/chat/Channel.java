package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A channel the user owns, follows or has seen, keyed by uri.
 */
public class Channel implements Entity {
    public String uri = "";
    public String pin = "";
    public String name = "";
    public String avatarUri = "";
    public String description = "";
    public TriState exists = TriState.MAYBE;

    public Channel() {
    }

    private Channel(Channel other) {
        this.uri = other.uri;
        this.pin = other.pin;
        this.name = other.name;
        this.avatarUri = other.avatarUri;
        this.description = other.description;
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
        this.pin = json.optString("pin", this.pin);
        this.name = json.optString("name", this.name);
        this.avatarUri = json.optString("avatarUri", this.avatarUri);
        this.description = json.optString("description", this.description);
    }

    @Override
    public Entity copy() {
        return new Channel(this);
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
        Channel other = (Channel) obj;
        return this.uri.equals(other.uri)
                && this.name.equals(other.name)
                && this.avatarUri.equals(other.avatarUri)
                && this.description.equals(other.description)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.avatarUri.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
