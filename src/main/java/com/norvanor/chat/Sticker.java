/*
 * Describes one sticker as a mutable entity keyed by its own id and linked to its pack through
 * packId. fromJson merges every data field from a JSON object, leaving absent keys at their
 * current values. copy, equals and hashCode cover all ten fields, including exists, which only
 * setExists changes.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * One sticker of a sticker pack, keyed by id.
 */
public class Sticker implements Entity {
    public String id = "";
    /**
     * Links the sticker to its pack; StickerQuery picks stickers by comparing its collection id
     * with this field.
     */
    public String packId = "";
    public String channelUri = "";
    public String imageUrl = "";
    public String externalId = "";
    public TriState exists = TriState.MAYBE;
    public String iconUrl = "";
    public boolean hidden = false;
    public long sortOrder = 0;
    public String sortKey = "";

    public Sticker() {
    }

    /**
     * Copies every field one by one; all are strings, booleans, longs or the exists value, so the
     * copy holds no list shared with the source.
     */
    private Sticker(Sticker other) {
        this.id = other.id;
        this.packId = other.packId;
        this.channelUri = other.channelUri;
        this.imageUrl = other.imageUrl;
        this.externalId = other.externalId;
        this.exists = other.exists;
        this.iconUrl = other.iconUrl;
        this.hidden = other.hidden;
        this.sortOrder = other.sortOrder;
        this.sortKey = other.sortKey;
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
        this.iconUrl = json.optString("iconUrl", this.iconUrl);
        this.hidden = json.optBoolean("hidden", this.hidden);
        this.sortOrder = json.optLong("sortOrder", this.sortOrder);
        this.sortKey = json.optString("sortKey", this.sortKey);
        this.packId = json.optString("packId", this.packId);
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.imageUrl = json.optString("imageUrl", this.imageUrl);
        this.externalId = json.optString("externalId", this.externalId);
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
        // Compares all ten fields. The order differs from hashCode's, which does not matter
        // because both cover the same set.
        return this.id.equals(other.id)
                && this.iconUrl.equals(other.iconUrl)
                && this.hidden == other.hidden
                && this.sortOrder == other.sortOrder
                && this.sortKey.equals(other.sortKey)
                && this.packId.equals(other.packId)
                && this.channelUri.equals(other.channelUri)
                && this.imageUrl.equals(other.imageUrl)
                && this.externalId.equals(other.externalId)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds sortOrder's two 32-bit halves with XOR and maps hidden to 1231 or 1237, as
        // Long.hashCode and Boolean.hashCode do, so every field that equals compares feeds the
        // hash.
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.packId.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.imageUrl.hashCode();
        result = result * 31 + this.externalId.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + this.iconUrl.hashCode();
        result = result * 31 + (this.hidden ? 1231 : 1237);
        result = result * 31 + (int) (this.sortOrder ^ (this.sortOrder >>> 32));
        result = result * 31 + this.sortKey.hashCode();
        return result;
    }
}
