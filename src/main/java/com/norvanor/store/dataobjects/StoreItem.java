/*
 * Base type for catalog items that holds the id, name, type, license and time fields. These can be
 * filled in three ways: by Gson through the SerializedName keys, from an org.json object through
 * parseFields, or from a Gson tree through parseGson. The two hand-written parsers read the same
 * keys with the same fallbacks. equals compares the five string fields, and two helpers classify
 * the license as free or subscription.
 */
package com.norvanor.store.dataobjects;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public abstract class StoreItem extends WebDataObject {
    @SerializedName("type")
    public String type;
    @SerializedName("licenseType")
    public String licenseType;
    @SerializedName("name")
    public String displayName;
    @SerializedName("id")
    protected String itemId;
    @SerializedName("timeUpdated")
    public String timeUpdated;
    @SerializedName("timePublished")
    public long timePublished;

    @Override
    public WebDataObject parseJson(JSONObject jsonObject) {
        return parseFields(jsonObject);
    }

    /**
     * Every field is overwritten and "" is passed as each fallback, so parsing into a reused
     * instance keeps no value from an earlier parse.
     */
    public StoreItem parseFields(JSONObject jsonObject) {
        this.itemId = getOptString(jsonObject, "id", "");
        this.displayName = getOptString(jsonObject, "name", "");
        this.type = getOptString(jsonObject, "type", "");
        this.licenseType = getOptString(jsonObject, "licenseType", "");
        this.timeUpdated = getOptString(jsonObject, "timeUpdated", "");
        // timePublished arrives as a string. "1700" parses to 1700, while "" or "12.5" makes
        // Long.valueOf throw, and the time falls back to 0.
        try {
            this.timePublished = Long.valueOf(getOptString(jsonObject, "timePublished", "")).longValue();
        } catch (NumberFormatException e) {
            this.timePublished = 0;
        }
        return this;
    }

    /**
     * Uses the same keys, fallbacks and timePublished rule as parseFields, but reads a Gson tree.
     * The method is final and never calls parseFields, so a subclass override of parseFields does
     * not affect it.
     */
    public final StoreItem parseGson(com.google.gson.JsonElement gsonObject) {
        this.itemId = getJsonString(gsonObject, "id", "");
        this.displayName = getJsonString(gsonObject, "name", "");
        this.type = getJsonString(gsonObject, "type", "");
        this.licenseType = getJsonString(gsonObject, "licenseType", "");
        this.timeUpdated = getJsonString(gsonObject, "timeUpdated", "");
        try {
            this.timePublished = Long.valueOf(getJsonString(gsonObject, "timePublished", "")).longValue();
        } catch (NumberFormatException e) {
            this.timePublished = 0;
        }
        return this;
    }

    public final String getItemId() {
        return this.itemId;
    }

    /**
     * The item counts as free when licenseType is null or empty, or when its String hash equals
     * the fixed constant.
     */
    public final boolean isFreeLicense() {
        return TextUtils.isEmpty(this.licenseType) || this.licenseType.hashCode() == 1111690191;
    }

    /**
     * Objects of different runtime classes never compare equal, even two subclasses with the same
     * id. Each of the five string fields is compared with null equal only to null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StoreItem storeItem = (StoreItem) obj;
        if (this.itemId == null) {
            if (storeItem.itemId != null) {
                return false;
            }
        } else if (!this.itemId.equals(storeItem.itemId)) {
            return false;
        }
        if (this.type == null) {
            if (storeItem.type != null) {
                return false;
            }
        } else if (!this.type.equals(storeItem.type)) {
            return false;
        }
        if (this.licenseType == null) {
            if (storeItem.licenseType != null) {
                return false;
            }
        } else if (!this.licenseType.equals(storeItem.licenseType)) {
            return false;
        }
        if (this.displayName == null) {
            if (storeItem.displayName != null) {
                return false;
            }
        } else if (!this.displayName.equals(storeItem.displayName)) {
            return false;
        }
        if (this.timeUpdated == null) {
            if (storeItem.timeUpdated != null) {
                return false;
            }
        } else if (!this.timeUpdated.equals(storeItem.timeUpdated)) {
            return false;
        }
        return true;
    }

    /**
     * Folds itemId, licenseType, displayName, type, timeUpdated and timePublished in that order.
     * It starts from the id hash plus 31, multiplies by 31 at each step, and adds 0 for a null
     * field. For example, every field null with timePublished 0 hashes to 31^6 = 887503681.
     */
    @Override
    public int hashCode() {
        return (((((((((((this.itemId == null ? 0 : this.itemId.hashCode()) + 31) * 31) + (this.licenseType == null ? 0 : this.licenseType.hashCode())) * 31) + (this.displayName == null ? 0 : this.displayName.hashCode())) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + (this.timeUpdated != null ? this.timeUpdated.hashCode() : 0)) * 31) + Long.valueOf(this.timePublished).hashCode();
    }

    @Override
    public String toString() {
        return "Id: " + this.itemId + " Name: " + this.displayName;
    }

    /**
     * This is an exact, case-sensitive match, so a null licenseType gives false, while
     * isFreeLicense treats null as free.
     */
    public final boolean isSubscription() {
        return "SUBSCRIPTION".equals(this.licenseType);
    }
}
