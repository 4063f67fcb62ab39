/*
 * Links one user to one category as a mutable Entity: fromJson merges over the current values,
 * copy duplicates all three fields, and exists comes only from setExists.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A contact in a category of the user, keyed by userUri.
 */
public class CategoryContact implements Entity {
    public String userUri = "";
    public String categoryId = "";
    /**
     * Starts as MAYBE; fromJson never touches it, so only setExists changes it.
     */
    public TriState exists = TriState.MAYBE;

    public CategoryContact() {
    }

    private CategoryContact(CategoryContact other) {
        this.userUri = other.userUri;
        this.categoryId = other.categoryId;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.userUri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        // A json that carries only categoryId moves the current user to that category without
        // changing the id.
        this.userUri = json.optString("userUri", this.userUri);
        this.categoryId = json.optString("categoryId", this.categoryId);
    }

    @Override
    public Entity copy() {
        return new CategoryContact(this);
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
        CategoryContact other = (CategoryContact) obj;
        // exists takes part, so two records for the same user and category differ while one is
        // MAYBE and the other YES.
        return this.userUri.equals(other.userUri)
                && this.categoryId.equals(other.categoryId)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.userUri.hashCode();
        result = result * 31 + this.categoryId.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
