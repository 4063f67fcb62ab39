/*
 * Holds two maps keyed by sku that InventoryQueryTask fills directly: item details, and purchases
 * whose signatures verified. The getters here only read them.
 */
package com.norvanor.store.billing.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the items' details and the user's purchases, by sku.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, BillingError> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    /**
     * Looks only at details, not purchases, so a sku that is owned but has no details gives false.
     */
    public boolean hasSku(String sku) {
        return hasDetails(sku);
    }

    public BillingError getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public List<String> getOwnedSkus() {
        // A copy, so changing the list leaves the purchase map untouched.
        return new ArrayList<>(purchaseMap.keySet());
    }
}
