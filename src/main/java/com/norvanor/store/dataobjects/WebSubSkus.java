/*
 * Reads a subscription option's sku, duration and content id from org.json, or from Gson through
 * the JsonAdapter deserializer. Both paths read the same three keys, with "" as the default.
 * Neither path reads price or billing, so they keep whatever value is assigned elsewhere.
 */
package com.norvanor.store.dataobjects;

import com.norvanor.store.billing.model.Inventory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Class represents subscription for pack, includes the price and its id
 */
@JsonAdapter(WebSubSkus.WebSubSkusDeserializer.class)
public class WebSubSkus extends WebDataObject {

    public String sku;
    public String duration;
    public String price;
    public String bangoContentId;
    public Inventory billing;

    @Override
    public final WebDataObject parseJson(JSONObject json) {

        // A null json leaves the fields unchanged and still returns this.
        if (json != null) {
            sku = getOptString(json, "sku","");
            duration = getOptString(json, "duration", "");
            bangoContentId = getOptString(json, "bangoContentId", "");
        }
        return this;
    }

    public static final class WebSubSkusDeserializer implements JsonDeserializer {

        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Each call builds a new object, and typeOfT and context are unused; a non-object
            // element makes getJsonString throw.
            WebSubSkus webSubSkus = new WebSubSkus();
            webSubSkus.sku = getJsonString(jsonElement, "sku","");
            webSubSkus.duration = getJsonString(jsonElement, "duration", "");
            webSubSkus.bangoContentId = getJsonString(jsonElement, "bangoContentId", "");

            return webSubSkus;
        }
    }
}
