/*
 * Stores where the image of a shared post is kept on the device, as a mutable entity keyed by
 * imageId. It has the same shape and behaviour as the post image entity but is a distinct class.
 * Because equals tests getClass, an instance never equals a PostImageEntity holding the same
 * values. fromJson merges imageId and localPath, and exists changes only through setExists.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * Where the image of a shared channel post is kept on the device, keyed by imageId.
 */
public class SharedPostImageEntity implements Entity {
    public String imageId = "";
    public String localPath = "";
    public TriState exists = TriState.MAYBE;

    public SharedPostImageEntity() {
    }

    private SharedPostImageEntity(SharedPostImageEntity other) {
        this.imageId = other.imageId;
        this.localPath = other.localPath;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.imageId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.imageId = json.optString("imageId", this.imageId);
        // An absent key keeps the field, while a key whose value is a JSON number is stored as its
        // text form by optString.
        this.localPath = json.optString("localPath", this.localPath);
    }

    @Override
    public Entity copy() {
        return new SharedPostImageEntity(this);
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
        SharedPostImageEntity other = (SharedPostImageEntity) obj;
        // Equality needs imageId, localPath and exists to match; two entries for one image whose
        // exists values differ are unequal.
        return this.imageId.equals(other.imageId)
                && this.localPath.equals(other.localPath)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.imageId.hashCode();
        result = result * 31 + this.localPath.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
