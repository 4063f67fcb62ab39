/*
 * Checked exception for billing failures, created with or without a message.
 */
package com.norvanor.store.billing.model;

public final class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }

    public BillingException() {
    }
}
