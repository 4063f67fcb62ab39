/*
 * Holds a content vendor's name, website, channel pin, image and description, read from an
 * org.json object with "" for absent or null keys.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class WebVendor extends WebDataObject {

    @SerializedName("name")
    public String name;

    @SerializedName("websiteUrl")
    public String websiteUrl;

    @SerializedName("bbmChannelPin")
    public String bbmChannelPin;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("description")
    public String description;

    @Override
    public final WebDataObject parseJson(JSONObject json) {
        return populate(json);
    }

    /**
     * Returns this even for a null json, leaving every field as it was, so callers can chain it on
     * optJSONObject results that may be null.
     */
    public final WebVendor populate(JSONObject json) {

        if (json != null) {
            name = getOptString(json, "name", "");
            websiteUrl = getOptString(json, "websiteUrl", "");
            bbmChannelPin = getOptString(json, "bbmChannelPin", "");
            imageUrl = getOptString(json, "imageUrl", "");
            description = getOptString(json, "description", "");
        }

        return this;
    }
}
