/*
 * Supplies a PaymentMethod, and BillingHandler.getBillingName takes one as its argument.
 */
package com.norvanor.store.billing;

public interface BillingMethodProvider {
    PaymentMethod getMethod();
}
