package com.norvanor.store.billing.carrier;

import com.norvanor.store.billing.PaymentMethod;
import com.norvanor.store.billing.model.BillingError;

import org.json.JSONException;

/**
 * A purchase charged through the carrier, as the Play store handler reports it to the server:
 * the product, its licence type, the carrier's transaction, content, user and subscription ids.
 */
public class CarrierBillingMethod extends BillingError {
    public String productId;
    public String licenseType;
    public String transactionType;
    public String transactionId;
    public String bangoContentId;
    public String bangoUserId;
    public String price;
    public String bangoSubscriptionId;

    public CarrierBillingMethod(String productType, String json, String signature) throws JSONException {
        super(productType, json, signature);
        this.productId = this.sku;
    }

    @Override
    public PaymentMethod getMethod() {
        return PaymentMethod.CARRIER_BILLING_METHOD;
    }
}
