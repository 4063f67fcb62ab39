/*
 * Describes one sticker pack as a mutable entity keyed by id. It carries the pack's name, hidden
 * and enabled flags, two ordering numbers, an icon URL and a three-valued status. fromJson merges
 * these from a JSON object, and copy and equals cover every field, including exists, which only
 * setExists changes. StickerPackRequest filters packs on the enabled flag.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A sticker pack of the store or of the user, keyed by id.
 */
public class StickerPack implements Entity {
    public String id = "";
    public String name = "";
    public boolean hidden = false;
    public boolean enabled = false;
    public long sortOrder = 0;
    public long secondaryOrder = 0;
    /** Where the pack's icon is fetched from; "" when the pack has none. */
    public String iconUrl = "";
    /**
     * Starts as MAYBE and stays so until a JSON object with a "status" key arrives; from then on
     * it is only YES or NO.
     */
    public TriState status = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public StickerPack() {
    }

    private StickerPack(StickerPack other) {
        this.id = other.id;
        this.name = other.name;
        this.hidden = other.hidden;
        this.enabled = other.enabled;
        this.sortOrder = other.sortOrder;
        this.secondaryOrder = other.secondaryOrder;
        this.iconUrl = other.iconUrl;
        this.status = other.status;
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
        this.name = json.optString("name", this.name);
        this.hidden = json.optBoolean("hidden", this.hidden);
        this.enabled = json.optBoolean("enabled", this.enabled);
        this.sortOrder = json.optLong("sortOrder", this.sortOrder);
        this.secondaryOrder = json.optLong("secondaryOrder", this.secondaryOrder);
        this.iconUrl = json.optString("iconUrl", this.iconUrl);
        if (json.has("status")) {
            // optBoolean without a default yields false for a value that is not a boolean, so
            // {"status": true} gives YES while {"status": false} or {"status": "x"} gives NO.
            this.status = json.optBoolean("status") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new StickerPack(this);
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
        StickerPack other = (StickerPack) obj;
        // Compares all nine fields, including both order numbers.
        return this.id.equals(other.id)
                && this.name.equals(other.name)
                && this.hidden == other.hidden
                && this.enabled == other.enabled
                && this.sortOrder == other.sortOrder
                && this.secondaryOrder == other.secondaryOrder
                && this.iconUrl.equals(other.iconUrl)
                && this.status == other.status
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Leaves out sortOrder and secondaryOrder. Equal packs still hash alike because equals
        // compares those numbers too, but packs that differ only in order share a hash.
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (this.hidden ? 1231 : 1237);
        result = result * 31 + (this.enabled ? 1231 : 1237);
        result = result * 31 + this.iconUrl.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
