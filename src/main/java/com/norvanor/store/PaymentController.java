/*
 * Keeps a process-wide registry of billing handlers keyed by PaymentMethod. Its static methods
 * route purchases, activity results, inventory queries and purchase validation to those handlers.
 * The first getInstance builds the single PaymentController, which requests the payment
 * configuration, registers PaymentConfigurationListener to receive it and installs the Google Play
 * and carrier handlers. Each getInstance raises instanceCount, and dispose tears down handlers and
 * the listener only once that count reaches zero and Google Play is not connected. The methods
 * that look up handlers need the map created by that first getInstance.
 */
package com.norvanor.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garrobex.ids.IDS;
import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient.Requests.PaymentConfiguration;
import com.norvanor.chat.ApiClient.Requests.ValidatePurchase;
import com.norvanor.log.Logger;
import com.norvanor.monitor.MonitorFlags.MonitorType;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials;
import com.norvanor.store.billing.BillingHandler;
import com.norvanor.store.billing.PaymentMethod;
import com.norvanor.store.billing.carrier.CarrierBillingHandler;
import com.norvanor.store.billing.model.BillingError;
import com.norvanor.store.billing.model.GooglePlayStore;
import com.norvanor.store.billing.model.InAppBillingHelper;
import com.norvanor.store.dataobjects.PaymentConfig;
import com.norvanor.util.TriState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentController {
    /**
     * The middle group is an underscore plus any four characters and is optional. Example:
     * "com_garrobex_bbm_abcd_stickerpack_42" and "com_garrobex_bbm_stickerpack_42" both give
     * "42" as group 2.
     */
    private static final Pattern STICKER_PACK_PATTERN = Pattern.compile("^com_garrobex_bbm(_....)?_stickerpack_(.+)$");
    private static PaymentController instance = null;
    /**
     * Counts getInstance calls not yet matched by a dispose. Teardown happens only when it falls
     * to zero.
     */
    private static int instanceCount = 0;
    /**
     * Created by the first constructor and never set back to null, so its entries outlive dispose.
     * A later instance replaces them.
     */
    private static Map<PaymentMethod, BillingHandler> paymentMethods = null;
    static final BbmdsModel appState = Alaskaki.getDataModel();
    /**
     * Holds the callback from the most recent launch. Each launch overwrites it before its checks,
     * even when the launch is then refused.
     */
    private static BillingHandler.PurchaseCallback purchaseCallback;
    /**
     * Reset to PaymentConfig.empty() by each constructor and replaced when
     * PaymentConfigurationListener parses a response. The carrier billing checks read it.
     */
    static PaymentConfig paymentConfig;
    /**
     * Non-null only while the configuration listener is registered. Both that listener and dispose
     * null it after removing it from the connection.
     */
    static ConsumerListener configListener;
    private static PaymentMethod googlePlayMethod;
    private static PaymentMethod carrierBillingMethod;

    public interface ValidationCallback {
        void onComplete();
    }

    private PaymentController(Context context) {
        if (paymentMethods == null) {
            paymentMethods = new HashMap<>();
        }
        paymentConfig = PaymentConfig.empty();
        appState.sendRequest(new PaymentConfiguration());
        // A listener left by an earlier instance that is still waiting for its response is reused
        // rather than doubled.
        if (configListener == null) {
            configListener = new PaymentConfigurationListener();
            appState.repository.connection.addConsumer(configListener);
        }
        googlePlayMethod = PaymentMethod.GOOGLE_PLAY_METHOD;
        carrierBillingMethod = PaymentMethod.CARRIER_BILLING_METHOD;
        final GooglePlayStore googlePlayStore = GooglePlayStore.getInstance(context);
        // A handler is installed only when its factory returns one. Otherwise any entry left in
        // the map by an earlier instance stays in place.
        if (googlePlayStore != null) {
            if (getHandler(googlePlayMethod) != null) {
                removeHandler(googlePlayMethod);
            }
            paymentMethods.put(googlePlayMethod, googlePlayStore);
        }
        CarrierBillingHandler paymentHandler = CarrierBillingHandler.getInstance(Alaskaki.getInstance());
        if (paymentHandler != null) {
            if (getHandler(carrierBillingMethod) != null) {
                removeHandler(carrierBillingMethod);
            }
            paymentMethods.put(carrierBillingMethod, paymentHandler);
        }
        Alaskaki.getInstance();
        MonitorType.PAYMENT_CONTROLLER_CONSTRUCTOR.reset();
        // The condition returns false until isUpinAllowed holds, then marks the monitor type
        // initialized. It keeps returning false until the credentials are complete, and only then
        // sets the store's extraData to a hash of the ecoId joined with a fixed suffix.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                BbidCredentials bbidCredentials = Alaskaki.getConnectionState();
                Alaskaki.getDataModel();
                if (!BbmdsModel.isUpinAllowed()) {
                    return false;
                }
                MonitorType.PAYMENT_CONTROLLER_CONSTRUCTOR.initialize();
                if (!bbidCredentials.isComplete()) {
                    return false;
                }
                googlePlayStore.extraData = IDS.hashEcoId(bbidCredentials.ecoId + "AndroidBlackBerryBBM");
                return true;
            }
        });
    }

    /**
     * instanceCount rises on every call, including the one that builds the instance, so each call
     * needs exactly one matching dispose.
     */
    public static PaymentController getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentController(context);
        }
        instanceCount++;
        Logger.info("PaymentController instance:" + instanceCount);
        return instance;
    }

    /**
     * The form the main screen calls, paired with a dispose like getInstance.
     */
    public static void initialize(Context context) {
        getInstance(context);
    }

    public static boolean isCarrierBillingAllowed() {
        return CarrierBillingHandler.isPaymentAllowed(paymentConfig);
    }

    public static boolean isCarrierBillingAvailable(String userId) {
        // A null or empty userId returns false without consulting the carrier configuration.
        return !TextUtils.isEmpty(userId) && CarrierBillingHandler.configureCarrier(paymentConfig);
    }

    public static boolean launchPurchase(FragmentActivity activity, BillingHandler.PurchaseCallback callback, String purchaseId, String payload, String currencyCode) {
        purchaseCallback = callback;
        BillingHandler handler = getHandler(googlePlayMethod);
        // Besides the null checks, a Google Play purchase also requires the handler to report
        // isAvailable.
        if (handler == null || !handler.isAvailable() || activity == null || purchaseId == null || purchaseCallback == null) {
            return false;
        }
        // The request code passed is GOOGLE_PLAY_METHOD.code, which handleActivityResult later
        // maps back to this same handler.
        handler.startPurchase(activity, null, PaymentMethod.GOOGLE_PLAY_METHOD.code, purchaseCallback, payload, purchaseId, currencyCode);
        return true;
    }

    public static boolean launchCarrierPurchase(FragmentActivity activity, BillingHandler.PurchaseCallback callback, String cakeCutUrl, String storeProductId, String purchaseJson, String applicationProductId) {
        purchaseCallback = callback;
        BillingHandler handler = getHandler(carrierBillingMethod);
        if (handler == null || activity == null || purchaseCallback == null) {
            return false;
        }
        // The carrier path skips the isAvailable check and first sets cakeCutUrl as the account
        // id. It then passes the store product id and a null currency code.
        handler.setAccountId(cakeCutUrl);
        handler.startPurchase(activity, storeProductId, PaymentMethod.CARRIER_BILLING_METHOD.code, purchaseCallback, purchaseJson, applicationProductId, null);
        return true;
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // fromCode maps a request code back to the method that started the purchase. An unknown
        // code, or a method with no handler, returns false and leaves the result unhandled.
        if (PaymentMethod.fromCode(requestCode) != PaymentMethod.UNKNOWN_METHOD) {
            BillingHandler handler = getHandler(PaymentMethod.fromCode(requestCode));
            if (handler != null) {
                return handler.onActivityResult(requestCode, resultCode, data);
            }
        }
        return false;
    }

    public static void dispose() {
        // Does nothing, not even decrementing, if no controller was ever built.
        if (paymentMethods != null) {
            instanceCount--;
            // Example: two getInstance calls give a count of 2. The first dispose drops it to 1
            // and stops; the second drops it to 0 and tries the teardown.
            if (instanceCount <= 0) {
                BillingHandler handler = getHandler(googlePlayMethod);
                if (handler == null || !handler.isConnected()) {
                    // Every registered handler is reset, but the map keeps its entries for the
                    // next instance.
                    for (PaymentMethod paymentMethod : paymentMethods.keySet()) {
                        paymentMethods.get(paymentMethod).reset();
                    }
                    Logger.verbose("Payment method(s) disposed");
                    // Clearing instance makes the next getInstance build a new controller, which
                    // sends the configuration request again.
                    instance = null;
                    if (configListener != null) {
                        appState.repository.connection.removeConsumer(configListener);
                        configListener = null;
                        return;
                    }
                    return;
                }
                // While Google Play is still connected, the handler is told to disconnect and the
                // count is restored to 1. A later dispose must then repeat the teardown attempt.
                handler.disconnect();
                instanceCount++;
                Logger.verbose("Restore in progress, delaying IabHelper dispose");
            }
        }
    }

    /**
     * Hands the query to the Google Play handler's handleResult. Nothing happens when no such
     * handler is registered.
     */
    public static void queryInventory(String msg, InAppBillingHelper.PurchaseListener listener) {
        BillingHandler handler = getHandler(googlePlayMethod);
        if (handler != null) {
            handler.handleResult(msg, listener);
        }
    }

    public static void bindActivity(FragmentActivity activity) {
        BillingHandler handler = getHandler(googlePlayMethod);
        if (handler != null) {
            // Passes the current controller instance, which is null after a full dispose.
            handler.bindHost(activity, instance);
        }
    }

    public static void restore() {
        BillingHandler handler = getHandler(googlePlayMethod);
        if (handler != null) {
            handler.setPaymentController(instance);
        }
    }

    public static void restorePurchases() {
        restore();
    }

    /**
     * A middle part that is not exactly an underscore plus four characters fails the whole match,
     * and an empty string is returned.
     */
    public static String extractStickerPackId(String purchaseId) {
        Matcher matcher = STICKER_PACK_PATTERN.matcher(purchaseId);
        return matcher.matches() ? matcher.group(2) : "";
    }

    public static TriState getAvailability() {
        // Returns the Google Play handler's TriState status; isBillingAvailable returns the same
        // value.
        return getHandler(googlePlayMethod).getStatus();
    }

    public static TriState isBillingAvailable() {
        return getAvailability();
    }

    /**
     * With a null or empty list the callback completes at once. Otherwise a callback still held
     * from an earlier validation completes first, the new one is stored on the handler, and one
     * ValidatePurchase request goes out per purchase.
     */
    public static void validatePurchases(List<BillingError> purchases, boolean restore, ValidationCallback callback) {
        if (purchases == null || purchases.size() <= 0) {
            Logger.warn("purchase can not be null for validatePurchase check", new Object[0]);
            callback.onComplete();
        } else {
            BillingHandler handler = getHandler(googlePlayMethod);
            if (handler != null) {
                if (handler.getCallback() != null) {
                    handler.getCallback().onComplete();
                }
                handler.setCallback(callback);
                handler.refresh();
                for (BillingError purchase : purchases) {
                    String billingName = handler.getBillingName(purchase);
                    // One fresh UUID per purchase is given to handleError and also sent as the
                    // request cookie, so the same id links the handler's record to the request.
                    String requestId = UUID.randomUUID().toString();
                    handler.handleError(requestId, purchase);
                    ValidatePurchase request = BbmdsModel.DefaultModel.validatePurchase(billingName).cookie(requestId).subscribed(restore);
                    // purchaseTime is divided by 1000 with integer truncation, for example
                    // 1500000000123 gives 1500000000. Any value below 1000 gives 0, and the owned
                    // time is then left off the request.
                    long purchaseTime = purchase.purchaseTime / 1000;
                    if (purchaseTime != 0) {
                        request.timeOwned(purchaseTime);
                    }
                    appState.sendRequest(request);
                }
            }
        }
    }

    /**
     * Reads the static map directly, so calling it before the first constructor throws
     * NullPointerException.
     */
    private static BillingHandler getHandler(PaymentMethod requestedHandler) {
        return paymentMethods.get(requestedHandler);
    }

    private static void removeHandler(PaymentMethod requestedHandler) {
        paymentMethods.remove(requestedHandler);
    }
}
