package com.norvanor.store.billing.model;

import com.norvanor.store.billing.BillingMethodProvider;
import com.norvanor.store.billing.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made through the Play store: the item, the store's record of it, and how the server
 * judged it when it was validated.
 */
public class BillingError implements BillingMethodProvider {
    public String productType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public int status;
    public String developerPayload;
    public String purchaseToken;
    public String signature;
    public boolean subscription;
    public ValidationState validationState;

    public enum ValidationState {
        VALID, INVALID, INVALID_ALREADY_USED, INVALID_STORE_REJECTED, CURRENTLY_UNVERIFIABLE
    }

    public BillingError(String sku) {
        this.sku = sku;
    }

    /**
     * Reads the store's purchase record (its JSON and signature) for an item of the given type.
     */
    public BillingError(String productType, String json, String signature) throws JSONException {
        JSONObject record = new JSONObject(json);
        this.productType = productType;
        this.orderId = record.optString("orderId");
        this.packageName = record.optString("packageName");
        this.sku = record.optString("productId");
        this.purchaseTime = record.optLong("purchaseTime");
        this.purchaseState = record.optInt("purchaseState");
        this.status = this.purchaseState;
        this.developerPayload = record.optString("developerPayload");
        this.purchaseToken = record.optString("token", record.optString("purchaseToken"));
        this.signature = signature;
        this.subscription = "subs".equals(productType);
    }

    /**
     * A purchase the server accepted, or could not check at the moment, counts as valid.
     */
    public boolean isValid() {
        return validationState == ValidationState.VALID || validationState == ValidationState.CURRENTLY_UNVERIFIABLE;
    }

    public boolean isSuccessful() {
        return isValid();
    }

    public boolean isPurchased() {
        return purchaseState == 0 && isValid();
    }

    @Override
    public PaymentMethod getMethod() {
        return PaymentMethod.GOOGLE_PLAY_METHOD;
    }
}
