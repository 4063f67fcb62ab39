/*
 * Runs purchases through an external carrier billing screen. startPurchase saves the caller's
 * callback, user and host, then starts CarrierBillingActivity for a result. onActivityResult reads
 * that saved state, so it must come after startPurchase; it unpacks the returned
 * CarrierBillingResult into a purchase record and then either hands the sale to
 * PaymentController.launchPurchase or reports it to the callback. Failed transactions that carry a
 * transaction id are sent as a JSON report through the shared data model. One instance is held
 * statically, and only startPurchase, onActivityResult, setAccountId and reset do work; every
 * other interface method throws UnsupportedOperationException.
 */
package com.norvanor.store.billing.carrier;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvanor.Alaskaki;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.store.PaymentController;
import com.norvanor.store.billing.BillingHandler;
import com.norvanor.store.billing.BillingMethodProvider;
import com.norvanor.store.billing.PaymentMethod;
import com.norvanor.store.billing.model.BillingError;
import com.norvanor.store.billing.model.InAppBillingHelper;
import com.norvanor.store.dataobjects.EnabledCarrierInfo;
import com.norvanor.store.dataobjects.PaymentConfig;
import com.norvanor.ui.activities.CarrierBillingActivity;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.TriState;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarrierBillingHandler implements BillingHandler {
    /**
     * configureCarrier replaces this with the config's hosted URL whenever a versioned config
     * arrives, and getBaseUrl returns the current value.
     */
    private static String baseUrl = "https://payment.bango.net/bango/";
    private static CarrierBillingHandler instance;
    private static final BbmdsModel analytics = Alaskaki.getDataModel();
    private static boolean carrierEnabled = false;
    /**
     * Set by setAccountId and copied into every purchase record that onActivityResult builds.
     */
    private String accountId;
    private boolean active;
    /**
     * Set by startPurchase; while it is null, onActivityResult only returns true.
     */
    private PurchaseCallback callback;
    private Context context;
    private FragmentActivity host;
    private String productId;
    /**
     * Saved by startPurchase, used for the primary store hand-off, and copied into the purchase
     * record.
     */
    private String userId;

    private CarrierBillingHandler(Context context) {
        this.context = context;
        this.active = true;
    }

    /**
     * Creates the single instance lazily. The context from the first call is kept, and later calls
     * ignore theirs until reset clears the instance.
     */
    public static CarrierBillingHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CarrierBillingHandler(context);
        }
        return instance;
    }

    /**
     * A null or unversioned config returns false and leaves baseUrl unchanged. A versioned config
     * always overwrites baseUrl with its hostedUrl, even when the method then returns false
     * because enabled is off.
     */
    public static boolean configureCarrier(PaymentConfig paymentConfig) {
        if (carrierEnabled) {
            return true;
        }
        if (paymentConfig == null || !paymentConfig.hasVersion) {
            return false;
        }
        baseUrl = paymentConfig.hostedUrl;
        if (!paymentConfig.enabled) {
            return false;
        }
        Logger.info("Carrier billing is enabled for this carrier.");
        return true;
    }

    /**
     * Returns true only when the config is versioned and its carrier info exists and is enabled; a
     * null carrierInfo counts as not allowed.
     */
    public static boolean isPaymentAllowed(PaymentConfig paymentConfig) {
        if (paymentConfig == null || !paymentConfig.hasVersion) {
            return false;
        }
        EnabledCarrierInfo carrierInfo = paymentConfig.carrierInfo;
        boolean allowed = carrierInfo != null ? carrierInfo.enabled : false;
        return allowed;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public final void bindHost(FragmentActivity mActivity, PaymentController parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setPaymentController(PaymentController paymentController) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean startPurchase(FragmentActivity activity, String productId, int requestCode, PurchaseCallback callback, String userId, String accountId, String skuDetailsJson) {
        // onActivityResult reads these fields back, so they must be set before the billing screen
        // returns.
        this.callback = callback;
        this.userId = userId;
        this.productId = accountId;
        this.host = activity;
        // The product id goes to CarrierBillingActivity as the bangoContentID extra. The request
        // code is CARRIER_BILLING_METHOD.code, 8002, and the method always returns true.
        Intent carrierBillingIntent = new Intent(this.context, CarrierBillingActivity.class);
        Bundle extras = new Bundle();
        extras.putString("bangoContentID", productId);
        carrierBillingIntent.putExtras(extras);
        activity.startActivityForResult(carrierBillingIntent, PaymentMethod.CARRIER_BILLING_METHOD.code);
        return true;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: any result is processed once a callback exists, and
        // true is returned either way.
        if (this.callback != null) {
            CarrierBillingResult carrierBillingResult;
            String subscriptionId;
            CarrierBillingPurchase cbPurchase = null;
            Logger.info("Carrier billing result code: %s", Integer.valueOf(resultCode));
            try {
                cbPurchase = new CarrierBillingPurchase("", "{}", "");
            } catch (JSONException ex) {
                Logger.warn("Parsing CarrierBillingPurchase failed.", new Object[0]);
            }
            // With no intent or no bangoResult extra, an all-null result is used. That result is
            // never successful and always failed, and because it has no transaction id, no report
            // is sent.
            if (data == null || data.getSerializableExtra("bangoResult") == null) {
                carrierBillingResult = new CarrierBillingResult(null, null, null, null, null);
                subscriptionId = null;
            } else {
                // Only non-null ids overwrite the record. A subscriptionId makes the purchase type
                // subs and sets the subscription flag; without one the type is inapp.
                carrierBillingResult = (CarrierBillingResult) data.getSerializableExtra("bangoResult");
                subscriptionId = carrierBillingResult.subscriptionId;
                String carrierBillingUserId = carrierBillingResult.userId;
                String transactionId = carrierBillingResult.transactionId;
                String cbContentId = carrierBillingResult.contentId;
                if (carrierBillingUserId != null) {
                    cbPurchase.userId = carrierBillingUserId;
                    Logger.info("Carrier billing userId: %s", carrierBillingUserId);
                }
                if (transactionId != null) {
                    cbPurchase.transactionId = transactionId;
                    Logger.info("Carrier billing transactionId: %s", transactionId);
                }
                if (cbContentId != null) {
                    cbPurchase.contentId = cbContentId;
                    Logger.info("Carrier billing cbContentId: %s", cbContentId);
                }
                cbPurchase.subscriptionId = subscriptionId;
                if (subscriptionId != null) {
                    cbPurchase.purchaseType = "subs";
                    Logger.info("Carrier billing subscriptionId: %s", subscriptionId);
                } else {
                    cbPurchase.purchaseType = "inapp";
                }
                cbPurchase.transactionType = "";
                cbPurchase.receipt = "";
                if (subscriptionId != null) {
                    cbPurchase.subscription = true;
                }
            }
            cbPurchase.price = this.userId;
            cbPurchase.accountId = this.accountId;
            // Result code 1000 hands the sale to the primary store through
            // PaymentController.launchPurchase with the same callback, using subs when a
            // subscriptionId came back and inapp otherwise. A failed carrier result is reported to
            // the callback and the server before the launch.
            if (resultCode == 1000) {
                Logger.info("User choose to purchase with the primary store.");
                if (carrierBillingResult.isFailed()) {
                    this.callback.onPurchaseFinished(resultCode, false, null);
                    sendFailureReport(cbPurchase, carrierBillingResult);
                }
                String purchaseType = "inapp";
                if (subscriptionId != null) {
                    purchaseType = "subs";
                }
                PaymentController.launchPurchase(this.host, this.callback, this.productId, this.userId, purchaseType);
            } else {
                // In every other case the callback gets the screen's result code and isSuccessful
                // as the flag, and gets the record only on success; passing it here means
                // CarrierBillingPurchase is usable as a BillingError. For example, a CANCEL result
                // is neither successful nor failed, so the callback hears false and no report is
                // sent.
                this.callback.onPurchaseFinished(resultCode, carrierBillingResult.isSuccessful(), carrierBillingResult.isSuccessful() ? cbPurchase : null);
                if (carrierBillingResult.isFailed()) {
                    Logger.warn("purchase did not succeed with carrier billing.", new Object[0]);
                    sendFailureReport(cbPurchase, carrierBillingResult);
                }
            }
        }
        return true;
    }

    // Sends the details of a failed carrier billing transaction to the server.
    private void sendFailureReport(CarrierBillingPurchase failedPurchase, CarrierBillingResult billingResult) {
        // The report is sent only when the result has a non-empty transaction id, and its data
        // sits under the failedpurchasetrans key.
        JSONObject analyticsDetails = new JSONObject();
        if (!(billingResult.transactionId == null || billingResult.transactionId.isEmpty())) {
            try {
                JSONObject carrierNetworkDetails = new JSONObject();
                // putOpt skips null values, so ids missing from the result are left out rather
                // than written as null.
                carrierNetworkDetails.putOpt("transacationid", failedPurchase.transactionId);
                carrierNetworkDetails.putOpt("bangocontentid", failedPurchase.contentId);
                carrierNetworkDetails.putOpt("bangouserid", failedPurchase.userId);
                carrierNetworkDetails.putOpt("errormessage", billingResult.resultCode);
                carrierNetworkDetails.put("", failedPurchase.accountId);
                // Both MCC/MNC strings are split on a colon: a value such as 123:45 gives mcc 123
                // and mnc 45, while a null value or one without a colon adds neither key.
                String simMccMnc = NetworkUtils.getSimMccMnc(this.context);
                if (!(simMccMnc == null || !simMccMnc.contains(":"))) {
                    carrierNetworkDetails.putOpt("homemcc", simMccMnc.split(":")[0]);
                    carrierNetworkDetails.putOpt("homemnc", simMccMnc.split(":")[1]);
                }
                String currentMccMnc = NetworkUtils.getNetworkMccMnc(this.context);
                if (!(currentMccMnc == null || !currentMccMnc.contains(":"))) {
                    carrierNetworkDetails.putOpt("currentmcc", currentMccMnc.split(":")[0]);
                    carrierNetworkDetails.putOpt("currentmnc", currentMccMnc.split(":")[1]);
                }
                carrierNetworkDetails.put("devicename", Build.PRODUCT);
                carrierNetworkDetails.put("devicemodel", Build.MODEL);
                carrierNetworkDetails.put("bbmversion", Build.VERSION.RELEASE);
                carrierNetworkDetails.put("platform", "android");
                carrierNetworkDetails.putOpt("price", failedPurchase.price);
                carrierNetworkDetails.putOpt("transacationtype", failedPurchase.transactionType);
                carrierNetworkDetails.put("errorcode", "null");
                carrierNetworkDetails.put("country", "null");
                carrierNetworkDetails.put("currency", "null");
                analyticsDetails.put("failedpurchasetrans", carrierNetworkDetails);
            } catch (JSONException e) {
                Logger.error(e);
            }
            Logger.debug("Failed transaction: " + analyticsDetails);
            analytics.sendRequest(new ApiClient.Requests.FailedPurchase(analyticsDetails.toString()));
        }
    }

    @Override
    public final boolean isAvailable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isConnected() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void disconnect() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void handleResult(String accountId, InAppBillingHelper.PurchaseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final TriState getStatus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final PaymentController.ValidationCallback getCallback() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void refresh() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setCallback(PaymentController.ValidationCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getBillingName(BillingMethodProvider provider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void handleError(String accountId, BillingError error) {
        throw new UnsupportedOperationException();
    }

    /**
     * The id must be set before onActivityResult runs for it to appear in the purchase record and
     * the failure report.
     */
    @Override
    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public final void reset() {
        instance = null;
    }
}
