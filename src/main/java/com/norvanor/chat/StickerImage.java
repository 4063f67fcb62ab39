/*
 * Describes one sized image file of a sticker as a mutable entity keyed by id and tied to its
 * sticker through stickerId, which StickerImageRequest filters on. fromJson merges id, stickerId,
 * path and size, and exists changes only through setExists. copy, equals and hashCode cover all
 * five fields.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An image of a sticker in one size, keyed by id.
 */
public class StickerImage implements Entity {
    public String id = "";
    public String stickerId = "";
    public String path = "";
    /**
     * The size is kept as text and starts at "0". Since fromJson reads it with optString, a JSON
     * number such as 64 is stored as "64". Equality compares the text, so "64" and "064" differ.
     */
    public String size = "0";
    public TriState exists = TriState.MAYBE;

    public StickerImage() {
    }

    private StickerImage(StickerImage other) {
        this.id = other.id;
        this.stickerId = other.stickerId;
        this.path = other.path;
        this.size = other.size;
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
        this.stickerId = json.optString("stickerId", this.stickerId);
        this.path = json.optString("path", this.path);
        this.size = json.optString("size", this.size);
    }

    @Override
    public Entity copy() {
        return new StickerImage(this);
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
        StickerImage other = (StickerImage) obj;
        // Two images of the same sticker are told apart here by id, path and size, since stickerId
        // alone matches them all.
        return this.id.equals(other.id)
                && this.stickerId.equals(other.stickerId)
                && this.path.equals(other.path)
                && this.size.equals(other.size)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.stickerId.hashCode();
        result = result * 31 + this.path.hashCode();
        result = result * 31 + this.size.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
