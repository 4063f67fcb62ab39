/*
 * Holds the details of a web app store item and fills them from an org.json object. Both parse
 * entry points share populate, which first lets StoreItem read its own fields. It then reads the
 * strings with "" defaults, a nested vendor and attribution, the sub-SKU list and the collection
 * list. equals and hashCode extend the StoreItem versions with the string fields, vendor and
 * attribution, so the two stay consistent.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public final class WebAppDetails extends StoreItem {
    /**
     * SerializedName ties each field to its JSON key when Gson maps this class by reflection.
     */
    @SerializedName("sku")
    private String sku;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("description")
    public String description;
    @SerializedName("bangoContentId")
    private String bangoContentId;
    @SerializedName("buttonLabel")
    public String buttonLabel;
    @SerializedName("legalDisclaimer")
    private String legalDisclaimer;
    @SerializedName("installationUrl")
    public String installationUrl;
    @SerializedName("invocationUrl")
    public String invocationUrl;
    @SerializedName("openUrlIn")
    public String openUrlIn;
    @SerializedName("vendor")
    public WebVendor vendor;
    @SerializedName("attribution")
    public WebAppAttribute attribution;
    @SerializedName("subSkus")
    public List<WebSubSkus> subSkus;
    @SerializedName("collections")
    private List<String> collections;

    /**
     * The StoreItem parse hook; it returns this same populated instance.
     */
    @Override
    public final StoreItem parseFields(JSONObject json) {
        return populate(json);
    }

    /**
     * The WebDataObject hook that getObjectList calls on list items; it goes through the same
     * populate.
     */
    @Override
    public final WebDataObject parseJson(JSONObject json) {
        return populate(json);
    }

    private WebAppDetails populate(JSONObject json) {
        // A null json leaves every field, inherited ones included, as it was and still returns
        // this.
        if (json != null) {
            super.parseFields(json);
            // getOptString gives "" for an absent or JSON-null key, so after populating from a
            // non-null json these strings are never null.
            sku = getOptString(json, "sku", "");
            iconUrl = getOptString(json, "iconUrl", "");
            imageUrl = getOptString(json, "imageUrl", "");
            description = getOptString(json, "description", "");
            bangoContentId = getOptString(json, "bangoContentId", "");
            buttonLabel = getOptString(json, "buttonLabel", "");
            legalDisclaimer = getOptString(json, "legalDisclaimer", "");
            installationUrl = getOptString(json, "installationUrl", "");
            invocationUrl = getOptString(json, "invocationUrl", "");
            openUrlIn = getOptString(json, "openUrlIn", "");
            // A missing or non-object "vendor" still yields a WebVendor, with its fields left
            // null, because WebVendor.populate ignores a null json.
            vendor = new WebVendor().populate(json.optJSONObject("vendor"));
            attribution = new WebAppAttribute()
                    .populate(json.optJSONObject("attribution"));
            // Entries that are not objects or that fail to parse are skipped, so subSkus can be
            // shorter than the JSON array; an absent key gives an empty list.
            subSkus = getObjectList(WebSubSkus.class, "subSkus", json);
            // An absent "collections" key gives an empty list rather than null.
            collections = getStringList("collections", json);
        }
        return this;
    }

    /**
     * Returns the first collection name, or null when collections was never populated or is empty.
     */
    public final String getFirstCollection() {
        String collection = null;

        if (this.collections != null && !this.collections.isEmpty()) {
            collection = this.collections.get(0);
        }

        return collection;
    }

    /**
     * Starts from the StoreItem hash and folds in each compared field with multiplier 31, with
     * null fields adding 0. subSkus and collections are left out, as they are in equals.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (sku == null ? 0 : sku.hashCode());
        result = prime * result + (iconUrl == null ? 0 : iconUrl.hashCode());
        result = prime * result + (imageUrl == null ? 0 : imageUrl.hashCode());
        result = prime * result + (description == null ? 0 : description.hashCode());
        result = prime * result + (bangoContentId == null ? 0 : bangoContentId.hashCode());
        result = prime * result + (buttonLabel == null ? 0 : buttonLabel.hashCode());
        result = prime * result + (legalDisclaimer == null ? 0 : legalDisclaimer.hashCode());
        result = prime * result + (installationUrl == null ? 0 : installationUrl.hashCode());
        result = prime * result + (invocationUrl == null ? 0 : invocationUrl.hashCode());
        result = prime * result + (openUrlIn == null ? 0 : openUrlIn.hashCode());
        result = prime * result + (vendor == null ? 0 : vendor.hashCode());
        result = prime * result + (attribution == null ? 0 : attribution.hashCode());
        return result;
    }

    /**
     * Two details are equal when their classes match exactly, StoreItem finds them equal, and
     * every string field, vendor and attribution match, with null equal only to null. Details that
     * differ only in subSkus or collections compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Comparing exact classes means an instance never equals an object of another StoreItem
        // subclass, even when the base fields are equal.
        if (getClass() != obj.getClass())
            return false;

        if (!super.equals(obj))
            return false;

        WebAppDetails other = (WebAppDetails) obj;

        if (sku == null) {

            if (other.sku != null)
                return false;

        } else if (!sku.equals(other.sku)) {

            return false;
        }

        if (iconUrl == null) {

            if (other.iconUrl != null)
                return false;

        } else if (!iconUrl.equals(other.iconUrl)) {

            return false;
        }

        if (imageUrl == null) {

            if (other.imageUrl != null)
                return false;

        } else if (!imageUrl.equals(other.imageUrl)) {

            return false;
        }

        if (description == null) {

            if (other.description != null)
                return false;

        } else if (!description.equals(other.description)) {

            return false;
        }

        if (bangoContentId == null) {

            if (other.bangoContentId != null)
                return false;

        } else if (!bangoContentId.equals(other.bangoContentId)) {

            return false;
        }

        if (buttonLabel == null) {

            if (other.buttonLabel != null)
                return false;

        } else if (!buttonLabel.equals(other.buttonLabel)) {

            return false;
        }

        if (legalDisclaimer == null) {

            if (other.legalDisclaimer != null)
                return false;

        } else if (!legalDisclaimer.equals(other.legalDisclaimer)) {

            return false;
        }

        if (installationUrl == null) {

            if (other.installationUrl != null)
                return false;

        } else if (!installationUrl.equals(other.installationUrl)) {

            return false;
        }

        if (invocationUrl == null) {

            if (other.invocationUrl != null)
                return false;

        } else if (!invocationUrl.equals(other.invocationUrl)) {

            return false;
        }

        if (openUrlIn == null) {

            if (other.openUrlIn != null)
                return false;

        } else if (!openUrlIn.equals(other.openUrlIn)) {

            return false;
        }

        if (vendor == null) {

            if (other.vendor != null)
                return false;

        } else if (!vendor.equals(other.vendor)) {

            return false;
        }

        if (attribution == null) {

            if (other.attribution != null)
                return false;

        } else if (!attribution.equals(other.attribution)) {

            return false;
        }

        return true;
    }
}
