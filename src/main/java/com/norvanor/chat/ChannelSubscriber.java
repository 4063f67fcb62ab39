/*
 * Models one entry of a channel's subscriber search: the user's uri, display name, avatar images
 * and whether avatar data is known. fromJson merges a JSON object into the fields, reading the
 * images from the "avatar" key and turning "avatarState" into YES or NO. copy shares the
 * avatarData list with the source. equals compares all six fields, while hashCode leaves
 * avatarData out.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscriber of a channel, as the channel owner's subscriber search lists it
 * ("searchedChannelSubscriber"), keyed by id.
 */
public class ChannelSubscriber implements Entity {
    public String id = "";
    public String userUri = "";
    public String displayName = "";
    /** The subscriber's avatar in several sizes (objects with url, width and height). */
    public List<JSONObject> avatarData = new ArrayList<>();
    /** YES once the subscriber's avatar data has arrived. */
    public TriState avatarState = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public ChannelSubscriber() {
    }

    private ChannelSubscriber(ChannelSubscriber other) {
        this.id = other.id;
        this.userUri = other.userUri;
        this.displayName = other.displayName;
        // The same list instance as the source's. fromJson on either object swaps in a new list
        // rather than editing this one, so only direct edits to the list are shared.
        this.avatarData = other.avatarData;
        this.avatarState = other.avatarState;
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
        this.userUri = json.optString("userUri", this.userUri);
        this.displayName = json.optString("displayName", this.displayName);
        // Images come from the "avatar" key. A missing key or a non-array value keeps the old
        // list, while an array always replaces it and drops any element that is not a JSON object.
        JSONArray avatars = json.optJSONArray("avatar");
        if (avatars != null) {
            this.avatarData = new ArrayList<>();
            for (int i = 0; i < avatars.length(); i++) {
                if (avatars.optJSONObject(i) != null) {
                    this.avatarData.add(avatars.optJSONObject(i));
                }
            }
        }
        // A present key maps true to YES and anything else, including false or a non-boolean
        // value, to NO. An absent key keeps the current state, so MAYBE means no value has arrived
        // yet.
        if (json.has("avatarState")) {
            this.avatarState = json.optBoolean("avatarState") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new ChannelSubscriber(this);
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
        ChannelSubscriber other = (ChannelSubscriber) obj;
        return this.id.equals(other.id)
                && this.userUri.equals(other.userUri)
                && this.displayName.equals(other.displayName)
                && this.avatarData.equals(other.avatarData)
                && this.avatarState == other.avatarState
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.userUri.hashCode();
        result = result * 31 + this.displayName.hashCode();
        // avatarData is not mixed in, but every field that is mixed in is also compared by equals,
        // so equal subscribers still hash alike.
        result = result * 31 + this.avatarState.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
