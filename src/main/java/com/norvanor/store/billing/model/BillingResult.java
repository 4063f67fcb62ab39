package com.norvanor.store.billing.model;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message == null || message.trim().length() == 0
                ? InAppBillingHelper.getResponseDesc(responseCode)
                : message + " (response: " + InAppBillingHelper.getResponseDesc(responseCode) + ")";
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
