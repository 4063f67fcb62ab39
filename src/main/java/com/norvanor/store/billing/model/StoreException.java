/*
 * Checked store exception that carries a BillingResult built from an error code and a message.
 * Each public constructor builds that result and passes it to a private constructor, which uses
 * its message as the exception message and attaches an optional cause.
 */
package com.norvanor.store.billing.model;

public final class StoreException extends Exception {
    /**
     * Package-private, so classes in this package can read the code and message.
     */
    BillingResult error;

    public StoreException(int errorCode, String message) {
        this(new BillingResult(errorCode, message));
    }

    public StoreException(int errorCode, String message, Exception inner) {
        this(new BillingResult(errorCode, message), inner);
    }

    private StoreException(BillingResult error) {
        this(error, null);
    }

    private StoreException(BillingResult error, Exception inner) {
        super(error.message, inner);
        this.error = error;
    }
}
