package com.norvanor.store.billing.carrier;

import com.norvanor.store.billing.PaymentMethod;
import com.norvanor.store.billing.model.BillingError;

import org.json.JSONException;

/**
 * A purchase charged through the carrier: the carrier's user, content, transaction and
 * subscription ids, as the carrier billing screen returned them.
 */
public class CarrierBillingMethod extends BillingError {
    public String userId;
    public String contentId;
    public String subscriptionId;
    public String transactionId;
    public String transactionType;
    public String purchaseType;
    public String receipt;
    public String price;
    public String accountId;

    public CarrierBillingMethod(String productType, String json, String signature) throws JSONException {
        super(productType, json, signature);
    }

    @Override
    public PaymentMethod getMethod() {
        return PaymentMethod.CARRIER_BILLING_METHOD;
    }
}
