package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * One sticker of a sticker pack, keyed by id.
 */
public class Sticker implements Entity {
    public String id = "";
    public String packId = "";
    public String channelUri = "";
    public String image = "";
    public String iconUrl = "";
    public boolean hidden = false;
    public long sortOrder = 0;
    public String sortKey = "";
    public TriState exists = TriState.MAYBE;

    public Sticker() {
    }

    private Sticker(Sticker other) {
        this.id = other.id;
        this.packId = other.packId;
        this.channelUri = other.channelUri;
        this.image = other.image;
        this.iconUrl = other.iconUrl;
        this.hidden = other.hidden;
        this.sortOrder = other.sortOrder;
        this.sortKey = other.sortKey;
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
        this.packId = json.optString("packId", this.packId);
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.image = json.optString("image", this.image);
        this.iconUrl = json.optString("iconUrl", this.iconUrl);
        this.hidden = json.optBoolean("hidden", this.hidden);
        this.sortOrder = json.optLong("sortOrder", this.sortOrder);
        this.sortKey = json.optString("sortKey", this.sortKey);
    }

    @Override
    public Entity copy() {
        return new Sticker(this);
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
        Sticker other = (Sticker) obj;
        return this.id.equals(other.id)
                && this.packId.equals(other.packId)
                && this.channelUri.equals(other.channelUri)
                && this.image.equals(other.image)
                && this.iconUrl.equals(other.iconUrl)
                && this.hidden == other.hidden
                && this.sortOrder == other.sortOrder
                && this.sortKey.equals(other.sortKey)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.packId.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
