/*
 * Contract for a billing backend. It covers binding to a host activity and payment controller,
 * querying status, connection and availability, starting a purchase with startPurchase, taking the
 * activity result back through onActivityResult, and ending use with disconnect or reset.
 */
package com.norvanor.store.billing;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.norvanor.store.PaymentController;
import com.norvanor.store.billing.model.BillingError;
import com.norvanor.store.billing.model.InAppBillingHelper;
import com.norvanor.util.TriState;

public interface BillingHandler {
    void bindHost(FragmentActivity host, PaymentController paymentController);

    TriState getStatus();

    String getBillingName(BillingMethodProvider billingMethodProvider);

    PaymentController.ValidationCallback getCallback();

    void handleError(String accountId, BillingError billingError);

    void handleResult(String accountId, InAppBillingHelper.PurchaseListener purchaseListener);

    boolean isConnected();

    void refresh();

    void reset();

    void setAccountId(String accountId);

    void setCallback(PaymentController.ValidationCallback validationCallback);

    void setPaymentController(PaymentController paymentController);

    boolean isAvailable();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean startPurchase(FragmentActivity activity, String productId, int requestCode, PurchaseCallback callback, String userId, String accountId, String skuDetailsJson);

    void disconnect();

    /**
     * Receives the outcome of a purchase. CarrierBillingHandler passes the activity result code
     * and a success flag, and passes its purchase record as the BillingError argument only when
     * the purchase succeeded.
     */
    public interface PurchaseCallback {
        void onPurchaseFinished(int resultCode, boolean success, BillingError billingError);
    }
}
