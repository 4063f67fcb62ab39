package com.norvanor.store.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the store offers, with its price as the store shows it.
 */
public class SkuDetails {
    public final String sku;
    public final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject record = new JSONObject(json);
        this.sku = record.optString("productId");
        this.price = record.optString("price");
    }
}
