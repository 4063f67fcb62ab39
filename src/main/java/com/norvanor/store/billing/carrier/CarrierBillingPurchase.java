package com.norvanor.store.billing.carrier;

import org.json.JSONException;

/**
 * A purchase as the carrier billing screen returned it: the carrier's user, content and
 * subscription ids, the purchase type, receipt and account, set by the carrier billing handler.
 */
public class CarrierBillingPurchase extends CarrierBillingMethod {
    public String userId;
    public String contentId;
    public String subscriptionId;
    public String purchaseType;
    public String receipt;
    public String accountId;

    public CarrierBillingPurchase(String productType, String json, String signature) throws JSONException {
        super(productType, json, signature);
    }
}
