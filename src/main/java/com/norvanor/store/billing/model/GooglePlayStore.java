/*
 * Connects the app to the Google Play in-app billing service and runs purchases, inventory queries
 * and purchase restoration on top of it. A single instance binds the billing service in its
 * constructor; until setup succeeds, inventory requests queue in pendingSkus and pendingListeners,
 * and queryPendingInventory drains them one query at a time on a background thread. A purchase
 * launches a buy intent, and the helper is handed purchaseListener, which checks the returned
 * payload, status and sku. Restore and revalidation wait on a ConditionalMonitor for the user's
 * sticker packs, then send owned purchases for server validation. Validation replies are matched
 * by cookie in the static pendingPurchases table, a 503 reply is retried, and restoreCallback
 * fires once the table empties.
 */
package com.norvanor.store.billing.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.StickerPack;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.store.PaymentController;
import com.norvanor.store.billing.BillingHandler;
import com.norvanor.store.billing.BillingMethodProvider;
import com.norvanor.store.billing.PaymentMethod;
import com.norvanor.store.billing.carrier.CarrierBillingMethod;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePlayStore implements BillingHandler {

    /**
     * Lazily created shared instance; reset() clears it so the next getInstance builds and binds a
     * fresh helper.
     */
    private static GooglePlayStore instance;

    /**
     * Static consumer for validatePurchaseResponse messages, added to the data model's connection
     * only when none exists and removed by reset(), so at most one is attached at a time.
     */
    private static ConsumerListener validateListener;
    /**
     * Maps the cookie sent with each validatePurchase request to the entry awaiting its reply;
     * handleError fills it, validateListener drains it, and restoreCallback fires when it becomes
     * empty.
     */
    public static final Hashtable<String, BillingError> pendingPurchases = new Hashtable<>();
    /**
     * Cookies whose last reply was HTTP 503; a cookie in here that gets a second 503 is settled as
     * currently unverifiable.
     */
    public static final HashSet<String> retryCookies = new HashSet<>();
    /**
     * Completion hook for the batch in pendingPurchases; it is called once and nulled when the
     * table empties or a reply cannot be parsed.
     */
    private static PaymentController.ValidationCallback restoreCallback;
    /**
     * Set by disconnect(); once it is true, each completed restore or revalidation pass calls
     * PaymentController.dispose() if a controller was given.
     */
    private static boolean deferredSync;
    /**
     * Keeps bindHost and setPaymentController from starting overlapping passes; isConnected()
     * reports it, and it is cleared when the inventory query fails or validation completes.
     */
    private static boolean restoring = false;
    /**
     * The monitor waiting for sticker pack data; a new pass stops any previous one before
     * replacing it.
     */
    private static ConditionalMonitor restoreTask = null;
    /**
     * Data model shared by every instance; validation requests and the validation listener go
     * through it.
     */
    public static final BbmdsModel appCore = Alaskaki.getDataModel();
    /**
     * True when setup has succeeded and no inventory query is in flight; handleResult starts a
     * query immediately only while this holds.
     */
    private boolean ready;
    /**
     * SKUs and listeners queued for the next inventory query; both are handed off and nulled when
     * a query starts, so requests made meanwhile collect for the following one.
     */
    public List<String> pendingSkus;
    public List<InAppBillingHelper.PurchaseListener> pendingListeners;
    /**
     * Callback for the purchase in progress; each startPurchase replaces it.
     */
    private BillingHandler.PurchaseCallback purchaseCallback;
    /**
     * Holds the value that startPurchase passes to getBuyIntent as the product id, so isValidSku
     * compares the returned sku with the requested one.
     */
    private String developerPayload;
    /**
     * Sent to getBuyIntent as the developer payload and expected back unchanged in the purchase.
     */
    public String extraData;
    /**
     * MAYBE while setup runs, YES or NO once it finishes, and null after reset().
     */
    private TriState setupState = null;
    private InAppBillingHelper iabHelper;

    /**
     * Receives buy-flow results; a purchase counts as successful only if the result succeeded, an
     * entry came back and it passes purchaseVerified, and each outcome is also sent to the event
     * tracker.
     */
    InAppBillingHelper.PurchaseFinishedListener purchaseListener = new InAppBillingHelper.PurchaseFinishedListener() {

        @Override
        public final void onPurchaseFinished(final BillingResult result, final BillingError billingError) {
            // With no callback registered the result is dropped, tracking event included.
            if (purchaseCallback != null) {
                if (result.isSuccess() && billingError != null) {
                    if (purchaseVerified(billingError)) {
                        purchaseCallback.onPurchaseFinished(result.responseCode, true, billingError);
                        Alaskaki.getEventTracker().trackGooglePlayResponse(result.message, result.responseCode, EventTracker.PurchaseResult.True);
                    } else {
                        Logger.error("Developer payload/sku failed verification");
                        purchaseCallback.onPurchaseFinished(result.responseCode, false, null);
                        Alaskaki.getEventTracker().trackGooglePlayResponse(result.message, result.responseCode, EventTracker.PurchaseResult.False);
                    }
                } else {
                    Logger.warn("Purchase did not succeed." + result);
                    purchaseCallback.onPurchaseFinished(result.responseCode, false, null);
                    Alaskaki.getEventTracker().trackGooglePlayResponse(result.message, result.responseCode, EventTracker.PurchaseResult.False);
                }
            }
        }

        // All three checks must pass: the payload equals extraData, the status is 0, and the sku
        // matches the requested product.
        private boolean purchaseVerified(BillingError billingError) {
            boolean isVerified = false;
            if (isValidDeveloperPayload(billingError) && isSuccessfulPurchaseStatus(billingError) && isValidSku(billingError)) {
                isVerified = true;
            }
            return isVerified;
        }

        private boolean isValidDeveloperPayload(BillingError billingError) {
            // A null payload always fails, even when extraData is null too.
            return billingError.developerPayload != null && billingError.developerPayload.equals(extraData);
        }

        private boolean isSuccessfulPurchaseStatus(BillingError billingError) {
            return billingError.status == 0;
        }

        private boolean isValidSku(BillingError billingError) {
            // TextUtils.equals treats two nulls as equal, unlike the payload check.
            return TextUtils.equals(billingError.sku, developerPayload);
        }
    };

    /**
     * Builds the helper and binds the billing service; each path that cannot bind reports response
     * code 3 to the setup listener synchronously, so setupState is already NO when the constructor
     * returns.
     */
    private GooglePlayStore(Context context) {
        iabHelper = new InAppBillingHelper(context, BillingKeys.getPublicKey());
        iabHelper.checkNotDisposed();
        iabHelper.debugLog = false;
        Logger.debug("GooglePlayMethod.startUpIabHelper()", "starting IAB setup.");
        setupState = TriState.MAYBE;
        // On success it marks the store ready and runs any inventory requests queued before setup
        // finished; on failure it fails each queued listener with the setup result and drops the
        // queue.
        InAppBillingHelper.SetupFinishedListener setupListener = new InAppBillingHelper.SetupFinishedListener() {
            @Override
            public final void onSetupFinished(final BillingResult result) {
                if (result.isSuccess()) {
                    ready = true;
                    setupState = TriState.YES;
                    // If pendingSkus is null here, no query runs until handleResult queues one.
                    queryPendingInventory();
                } else {
                    Logger.error("GooglePlayMethod.startUpIabHelper()", "PaymentController failed to start IAB. " + result);
                    setupState = TriState.NO;
                    if (pendingListeners != null) {
                        for (InAppBillingHelper.PurchaseListener listener : pendingListeners) {
                            listener.onResult(result, null, null);
                        }
                    }
                    pendingSkus = null;
                    pendingListeners = null;
                }
            }
        };
        iabHelper.checkNotDisposed();
        // A helper that has already finished setup cannot be bound a second time.
        if (iabHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        Logger.debug(iabHelper.debugTag, "Starting in-app billing setup.");
        iabHelper.serviceConnection = new BillingServiceConnection(iabHelper, setupListener);
        // From Android 5.0 on, bindService requires an explicit service intent, so the package is
        // set on it.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (iabHelper.context == null) {
            Logger.warn("IabHelper context is null");
            setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        } else {
            PackageManager packageManager = iabHelper.context.getPackageManager();
            if (packageManager == null) {
                Logger.warn("IabHelper manager is null");
                setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            } else {
                // A null or empty result means nothing can handle the bind, so setup fails with
                // code 3 instead of binding.
                List<ResolveInfo> services = packageManager.queryIntentServices(serviceIntent, 0);
                if (services == null) {
                    Logger.warn("IabHelper queryIntentServices returned null");
                    setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                } else if (!services.isEmpty()) {
                    // Binding completes asynchronously; setupState stays MAYBE until setupListener
                    // is called.
                    iabHelper.context.bindService(serviceIntent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                }
            }
        }

        // Registered only when no listener exists, so an instance built after reset() adds a fresh
        // one.
        if (validateListener == null) {
            validateListener = new ConsumerListener() {

                @Override
                public final void onClosed() {
                }

                @Override
                public final void onMessage(final ServiceLayerMessage message) {
                    // Only validatePurchaseResponse messages are handled; replies without a cookie
                    // or with an unknown cookie are only logged.
                    if (message.type.equals("validatePurchaseResponse")) {
                        JSONObject payload = message.payload;
                        if (payload.has("cookie")) {
                            try {
                                String cookie = payload.getString("cookie");
                                if (pendingPurchases.containsKey(cookie)) {
                                    int responseCode = payload.getInt("response");
                                    // Read before the cookie is added below, so it is true only
                                    // when this cookie already got a 503 earlier.
                                    boolean hasSecondAttempt = retryCookies.contains(cookie);
                                    // 503 is the only code that is retried: the first one marks
                                    // the cookie for retry, and the second settles it as
                                    // CURRENTLY_UNVERIFIABLE and removes it.
                                    if (responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                                        if (hasSecondAttempt) {
                                            Logger.debug("validatePurchase treat as passed");
                                            pendingPurchases.get(cookie).validationState = BillingError.ValidationState.CURRENTLY_UNVERIFIABLE;
                                            pendingPurchases.remove(cookie);
                                            retryCookies.remove(cookie);
                                        } else {
                                            // retry
                                            Logger.warn("validatePurchase retry");
                                            retryCookies.add(cookie);
                                        }
                                    } else {
                                        // Any reply other than 503 settles the entry: 200 is
                                        // VALID, otherwise the error string picks
                                        // INVALID_STORE_REJECTED, INVALID_ALREADY_USED or plain
                                        // INVALID.
                                        BillingError billingError = pendingPurchases.get(cookie);
                                        if (responseCode == HttpsURLConnection.HTTP_OK) {
                                            Logger.debug("validatePurchase passed");
                                            billingError.validationState = BillingError.ValidationState.VALID;

                                        } else {
                                            Logger.warn("validatePurchase failed");
                                            String error = payload.optString("error", "");
                                            if ("StoreRejected".equals(error)) {
                                                billingError.validationState = BillingError.ValidationState.INVALID_STORE_REJECTED;
                                            } else if ("AlreadyUsed".equals(error)) {
                                                billingError.validationState = BillingError.ValidationState.INVALID_ALREADY_USED;
                                            } else {
                                                billingError.validationState = BillingError.ValidationState.INVALID;
                                            }
                                        }
                                        pendingPurchases.remove(cookie);
                                        retryCookies.remove(cookie);
                                    }
                                    // The batch is done when the last cookie is settled; the
                                    // callback runs before the retry set is cleared and the
                                    // callback nulled.
                                    if (pendingPurchases.isEmpty()) {
                                        Logger.debug("validatePurchase listener called with results");
                                        if (restoreCallback != null) {
                                            restoreCallback.onComplete();
                                        }

                                        retryCookies.clear();
                                        restoreCallback = null;
                                    } else if (!hasSecondAttempt && !retryCookies.isEmpty() && retryCookies.size() >= pendingPurchases.size()) {
                                        // at least one 503 failure and all
                                        // pending purchases are in retry mode
                                        Runnable retryTask = new Runnable() {

                                            @Override
                                            public final void run() {
                                                Logger.debug("Attempting validatePurchase retries");
                                                // Resends each retry cookie whose entry is still
                                                // pending, rebuilding its request body with
                                                // getBillingName.
                                                for (String cookie : retryCookies) {
                                                    BillingError purchase = pendingPurchases.get(cookie);
                                                    if (purchase != null) {
                                                        String billingName = getBillingName(purchase);
                                                        appCore.sendRequest(BbmdsModel.DefaultModel.validatePurchase(billingName)
                                                                                                   .cookie(cookie));
                                                    }
                                                }
                                            }
                                        };
                                        // A retry is scheduled only when this reply was a first
                                        // attempt and every unsettled cookie is waiting to be
                                        // retried. Example: with A and B pending, a 503 for A
                                        // makes the retry set {A}, and since 1 < 2 nothing is
                                        // scheduled; a 503 for B makes it {A, B}, 2 >= 2, so both
                                        // are resent after 3000 ms. new Handler() binds to the
                                        // calling thread's Looper.
                                        new Handler().postDelayed(retryTask, 3000);
                                    }
                                } else {
                                    Logger.warn("validatePurchaseResponse received unknown cookie");
                                }
                            } catch (JSONException ex) {
                                // A malformed reply aborts the whole batch: the callback still
                                // fires once, and all pending and retry state is dropped, so the
                                // remaining entries keep whatever validation state they had.
                                Logger.error(ex);
                                if (restoreCallback != null) {
                                    restoreCallback.onComplete();
                                }
                                pendingPurchases.clear();
                                retryCookies.clear();
                                restoreCallback = null;
                            }
                        } else {
                            Logger.warn("validatePurchaseResponse received with no cookie");
                        }
                    }
                }
            };
            appCore.repository.connection.addConsumer(validateListener);
        }
    }

    @Override
    public final String getBillingName(final BillingMethodProvider billingMethodProvider) {
        JSONObject billing = new JSONObject();
        try {
            JSONObject androidBilling = new JSONObject();
            if (billingMethodProvider.getMethod() == PaymentMethod.GOOGLE_PLAY_METHOD) {
                // Example: productType "free" with sku "x" gives
                // {"free":{"productId":"x","platform":"android"}}; "subscribed" has the same shape
                // under "subscribed".
                if ("free".equals(((BillingError) billingMethodProvider).productType)) {
                    androidBilling.put("productId", ((BillingError) billingMethodProvider).sku);
                    androidBilling.put("platform", "android");
                    billing.put("free", androidBilling);
                } else if ("subscribed".equals(((BillingError) billingMethodProvider).productType)) {
                    androidBilling.put("productId", ((BillingError) billingMethodProvider).sku);
                    androidBilling.put("platform", "android");
                    billing.put("subscribed", androidBilling);
                } else {
                    // putOpt leaves the signature out when it is null.
                    androidBilling.putOpt("signature", ((BillingError) billingMethodProvider).signature);
                    androidBilling.put("purchaseToken", ((BillingError) billingMethodProvider).purchaseToken);
                    androidBilling.put("productId", ((BillingError) billingMethodProvider).sku);
                    androidBilling.put("pkgName", ((BillingError) billingMethodProvider).packageName);
                    // isSubscription sits at the top level next to "android", not inside it.
                    if (((BillingError) billingMethodProvider).subscription) {
                        billing.put("isSubscription", true);
                    }
                    billing.put("android", androidBilling);
                }
            } else if (billingMethodProvider.getMethod() == PaymentMethod.CARRIER_BILLING_METHOD) {

                // The casts rely on getMethod() matching the provider's concrete class; a
                // ClassCastException would not be caught here.
                androidBilling.put("platform", "Android");
                androidBilling.put("productId", ((CarrierBillingMethod) billingMethodProvider).productId);
                androidBilling.put("licensetype", ((CarrierBillingMethod) billingMethodProvider).licenseType);
                androidBilling.put("transacationtype", ((CarrierBillingMethod) billingMethodProvider).transactionType);
                androidBilling.put("transacationid", ((CarrierBillingMethod) billingMethodProvider).transactionId);
                androidBilling.put("bangocontentid", ((CarrierBillingMethod) billingMethodProvider).bangoContentId);
                androidBilling.put("bangouserid", ((CarrierBillingMethod) billingMethodProvider).bangoUserId);
                androidBilling.put("price", ((CarrierBillingMethod) billingMethodProvider).price);
                androidBilling.put("bangoSubscriptionId", ((CarrierBillingMethod) billingMethodProvider).bangoSubscriptionId);
                // currency is always the literal string "null".
                androidBilling.put("currency", "null");
                if (((CarrierBillingMethod) billingMethodProvider).subscription) {
                    billing.put("isSubscription", true);
                }

                billing.put("bbmcarrierbilling", androidBilling);

            }
        } catch (JSONException e) {
            Logger.error(e);
        }

        return billing.toString();
    }

    /**
     * Lazily creates the shared instance without locking; the context matters only on the call
     * that builds it.
     */
    public static GooglePlayStore getInstance(final Context context) {

        if (instance == null) {
            instance = new GooglePlayStore(context);
        }
        return instance;
    }

    @Override
    public final void handleResult(final String sku, final InAppBillingHelper.PurchaseListener purchaseListener) {

        if (pendingSkus == null) {
            pendingSkus = new ArrayList<>();
        }
        if (pendingListeners == null) {
            pendingListeners = new ArrayList<>();
        }
        if (sku != null) {
            pendingSkus.add(sku);
        }
        pendingListeners.add(purchaseListener);
        if (ready) {
            queryPendingInventory();
        }
    }

    /**
     * Runs one inventory query for everything queued, on a new thread. When it ends, it notifies
     * the listeners captured at start and calls itself again to start a query for anything queued
     * meanwhile; with nothing queued, pendingSkus is null and that call does nothing.
     */
    public final void queryPendingInventory() {
        if (iabHelper != null && pendingSkus != null) {
            try {
                ready = false;
                InAppBillingHelper.PurchaseListener queryListener = new InAppBillingHelper.PurchaseListener() {

                    // This field initializer runs when the listener is created, so it keeps the
                    // list that is nulled a few lines below.
                    private final List<InAppBillingHelper.PurchaseListener> listeners = pendingListeners;

                    @Override
                    public final void onResult(final BillingResult result, final Inventory skuDetails, final Inventory purchases) {
                        ready = true;
                        if (listeners != null) {
                            for (InAppBillingHelper.PurchaseListener nextListener : listeners) {
                                nextListener.onResult(result, skuDetails, purchases);
                            }
                        }
                        queryPendingInventory();
                    }
                };
                // Created on the calling thread, which therefore needs a Looper.
                Handler handler = new Handler();
                iabHelper.checkNotDisposed();
                iabHelper.checkSetupDone("queryInventory");
                iabHelper.flagStartAsync("refresh inventory");
                new Thread(new InventoryQueryTask(iabHelper, pendingSkus, queryListener, handler)).start();
                ready = false;
                pendingSkus = null;
                pendingListeners = null;
            } catch (IllegalStateException ex) {
                final List<InAppBillingHelper.PurchaseListener> listeners = pendingListeners;
                pendingListeners = null;
                pendingSkus = null;
                ready = true;
                if (listeners != null) {
                    final BillingResult billingResult = new BillingResult(-1008,
                                                                                    "Unable to complete inventory query"
                    );
                    for (InAppBillingHelper.PurchaseListener nextListener : listeners) {
                        nextListener.onResult(billingResult, null, null);
                    }
                }
            }
        }
    }

    @Override
    public final void bindHost(final android.support.v4.app.FragmentActivity context, final PaymentController controller) {

        if (!restoring) {
            // Only a failed setup blocks the restore; while setup is still MAYBE the request
            // queues until setup finishes.
            if (setupState == TriState.NO) {
                Logger.error("Unable to restore purchases, no services available");
                if (context != null) {
                    UiUtils.showSnackbarWithDuration(context, context.getString(R.string.sticker_store_details_screen_purchase_not_available), -1);
                }
            } else {
                final GooglePlayStore googlePlayStore = this;
                restoring = true;
                // Used to keep the progress message up for at least 2000 ms in total.
                final long startTime = System.currentTimeMillis();
                if (context != null) {
                    UiUtils.showSnackbarWithDuration(context, context.getString(R.string.restoring_your_purchases), -1);
                }

                appCore.sendRequest(new ApiClient.Requests.RefreshStickerPacks());
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                handleResult(null, new InAppBillingHelper.PurchaseListener() {
                    @Override
                    public final void onResult(final BillingResult result, final Inventory skuDetails, final Inventory purchases) {

                        // A failed query, or a null owned-sku list, ends the pass without
                        // validation.
                        final List<String> skuList = result.isFailure() ? null : skuDetails.getOwnedSkus();
                        if (skuList == null) {
                            long uiDelay = System.currentTimeMillis() - startTime;
                            // Example: if the query returns after 500 ms, the dismissal is posted
                            // 1500 ms later; at 2500 ms it happens at once.
                            if (uiDelay < 2000L) {
                                new Handler().postDelayed(new DelayedUiRefresh(googlePlayStore), 2000L - uiDelay);
                            } else {
                                UiUtils.dismissTransientMessages();
                            }
                            restoring = false;
                        } else {
                            // Stops a monitor left over from an earlier pass before replacing it.
                            if (restoreTask != null) {
                                restoreTask.stop();
                            }
                            restoreTask = new ConditionalMonitor() {
                                @Override
                                public final boolean isSatisfied() throws ObservableException {
                                    ObservableList<StickerPack> userPacks = appCore.getShareStatuses();

                                    // The monitor proceeds only when isLoaded() returns false, and
                                    // then returns true; otherwise it returns false.
                                    if (!userPacks.isLoaded()) {
                                        List<StickerPack> stickerPacks = userPacks.get();
                                        HashSet<String> packIds = new HashSet<>(stickerPacks.size());
                                        for (StickerPack stickerPack : stickerPacks) {
                                            packIds.add(stickerPack.id);
                                        }

                                        // owned purchases whose sticker pack the user does not have yet
                                        final ArrayList<BillingError> toRestore = new ArrayList<>();
                                        // A sku is restored when it maps to a non-empty sticker
                                        // pack id the user lacks, has a purchase in skuDetails,
                                        // and that purchase has status 0.
                                        for (String sku : skuList) {
                                            String stickerPackId = PaymentController.extractStickerPackId(sku);
                                            if (!TextUtils.isEmpty(stickerPackId) && !packIds.contains(stickerPackId) &&
                                                    skuDetails.hasPurchase(sku)) {
                                                BillingError result = skuDetails.getPurchase(sku);
                                                if (result.status == 0) {
                                                    toRestore.add(result);
                                                }
                                            }
                                        }
                                        // Every entry of purchases.purchaseMap is appended as
                                        // well, without the filters above.
                                        toRestore.addAll(new ArrayList<>(purchases.purchaseMap.values()));

                                        PaymentController.validatePurchases(toRestore, false, new PaymentController.ValidationCallback() {
                                            @Override
                                            public final void onComplete() {
                                                // In the tally, any product type other than "inapp",
                                                // null included, counts as a subscription.
                                                boolean hasError = false;
                                                int successes =0;
                                                int stickerSuccesses =0;
                                                int subscriptionSuccesses  =0;
                                                int stickerErrors  =0;
                                                int subscriptionErrors =0;

                                                for (BillingError error : toRestore) {
                                                    if (!error.isSuccessful()) {
                                                        hasError = true;
                                                        if (!"inapp".equals(error.productType)) {
                                                            subscriptionErrors++;
                                                        }else {
                                                            stickerErrors++;
                                                        }
                                                    } else {
                                                        successes++;
                                                        if (!"inapp".equals(error.productType)) {
                                                            subscriptionSuccesses++;
                                                        }else {
                                                            stickerSuccesses++;
                                                        }
                                                    }
                                                }
                                                EventTracker eventTracker = Alaskaki.getEventTracker();
                                                // failureCode is the inventory query's response
                                                // code, not one from validation.
                                                int failureCode = result.responseCode;
                                                int total = toRestore.size();
                                                try {
                                                    JSONObject event = new JSONObject();
                                                    event.put(EventTracker.RestoreStat.RestoreLastFailureCode.toString(), failureCode);
                                                    event.put(EventTracker.RestoreStat.RestoreTotalNumber.toString(), total);
                                                    event.put(EventTracker.RestoreStat.RestoreSuccessNumber.toString(), successes);
                                                    event.put(EventTracker.RestoreStat.RestoreStickerFailureNumber.toString(), stickerErrors);
                                                    event.put(EventTracker.RestoreStat.RestoreStickerSuccessNumber.toString(), stickerSuccesses);
                                                    event.put(EventTracker.RestoreStat.RestoreSubFailureNumber.toString(), subscriptionErrors);
                                                    event.put(EventTracker.RestoreStat.RestoreSubSuccessNumber.toString(), subscriptionSuccesses);
                                                    // Example: 5 entries with 3 successes give a
                                                    // RestoreFailureNumber of 2; nothing is tracked when
                                                    // toRestore was empty.
                                                    event.put(EventTracker.RestoreStat.RestoreFailureNumber.toString(), total - successes);
                                                    if (total > 0) {
                                                        eventTracker.tracker.track(EventTracker.EventName.StorePurchaseRestoreEvent.toString(), event);
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                // restoring is cleared only here or on a failed
                                                // query.
                                                restoring = false;
                                                long uiDelay = System.currentTimeMillis() - startTime;
                                                if (uiDelay < 2000L) {
                                                    new Handler().postDelayed(new DelayedUiRefresh(googlePlayStore), 2000L - uiDelay);
                                                } else {
                                                    UiUtils.dismissTransientMessages();
                                                }
                                                // A single toast reports any failed entry; successes
                                                // get no message.
                                                if (hasError) {
                                                    UiUtils.showTwoPartToast(R.string.restoring_your_purchases_error, R.string.store_title);
                                                }
                                            }
                                        });
                                        // With deferredSync set by disconnect(), the payment
                                        // controller is disposed once validation has been
                                        // requested.
                                        restoreTask = null;
                                        if (deferredSync && controller != null) {
                                            PaymentController.dispose();
                                        }
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            };
                            restoreTask.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void setPaymentController(final PaymentController controller) {
        if (!restoring) {
            if (setupState == TriState.NO) {
                Logger.error("Unable to revalidate purchases, no services available");
            } else {
                restoring = true;
                handleResult(null, new InAppBillingHelper.PurchaseListener() {
                    @Override
                    public final void onResult(final BillingResult result, final Inventory skuDetails, final Inventory purchases) {

                        final List<String> skuList = result.isFailure() ? null : skuDetails.getOwnedSkus();
                        if (skuList == null) {
                            restoring = false;
                        } else {
                            if (restoreTask != null) {
                                restoreTask.stop();
                            }
                            restoreTask = new ConditionalMonitor() {
                                @Override
                                public final boolean isSatisfied() throws ObservableException {
                                    final JsonSetting globalSetting = Alaskaki.getDataModel()
                                                                              .getGlobal("stickerState");
                                    Logger.debug("global response from core %s", globalSetting.data);
                                    // The state is UNSPECIFIED until the stickerState global is
                                    // loaded, and only NONE lets the pass proceed.
                                    final BbmdsModel.AdType state = globalSetting.state == TriState.YES
                                            ? BbmdsModel.AdType.fromString(globalSetting.getValue().optString("state", ""))
                                            : BbmdsModel.AdType.UNSPECIFIED;

                                    final JsonSetting setting = Alaskaki.getDataModel()
                                                                              .getGlobal("revalidateStickers");
                                    // Until revalidateStickers is loaded the monitor returns
                                    // false; its "value" decides whether the flag may be cleared
                                    // afterwards.
                                    if (setting.state == TriState.YES) {
                                        final boolean mayCorrectSubscriptions = setting.data.optBoolean("value", false);
                                        ObservableList<StickerPack> userPacks = appCore.getShareStatuses();

                                        if (state == BbmdsModel.AdType.NONE && !userPacks.isLoaded()) {
                                            List<StickerPack> stickerPacks = userPacks.get();
                                            HashSet<String> packIds = new HashSet<>(
                                                    stickerPacks.size());
                                            for (StickerPack stickerPack : stickerPacks) {
                                                packIds.add(stickerPack.id);
                                            }

                                            // Same selection as in bindHost, but purchaseMap
                                            // entries are not added.
                                            final ArrayList<BillingError> toRestore = new ArrayList<>();
                                            for (String sku : skuList) {
                                                String stickerPackId = PaymentController.extractStickerPackId(sku);
                                                if (!TextUtils.isEmpty(stickerPackId) &&
                                                        !packIds.contains(stickerPackId) &&
                                                        skuDetails.hasPurchase(sku)) {
                                                    BillingError result = skuDetails.getPurchase(sku);
                                                    if (result.status == 0) {
                                                        toRestore.add(result);
                                                    }
                                                }
                                            }
                                            PaymentController.validatePurchases(toRestore, false, new PaymentController.ValidationCallback() {
                                                @Override
                                                public final void onComplete() {
                                                    boolean hasUnverifiable = false;
                                                    for (BillingError error : toRestore) {
                                                        if (error.validationState == BillingError.ValidationState.CURRENTLY_UNVERIFIABLE) {
                                                            hasUnverifiable = true;
                                                        }
                                                    }
                                                    restoring = false;
                                                    // The flag is turned off only when it was true and
                                                    // no entry came back CURRENTLY_UNVERIFIABLE, so a
                                                    // purchase that got 503 twice keeps revalidation on
                                                    // for a later pass.
                                                    if (mayCorrectSubscriptions && !hasUnverifiable) {
                                                        Alaskaki.getDataModel().sendGlobalProperty("revalidateStickers", Boolean.valueOf(false));
                                                    }
                                                }
                                            });

                                            restoreTask = null;
                                            if (deferredSync && controller != null) {
                                                PaymentController.dispose();
                                            }
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            };
                            restoreTask.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final boolean isAvailable() {

        return ready;
    }

    @Override
    public final TriState getStatus() {

        return setupState;
    }

    @Override
    public final boolean startPurchase(final android.support.v4.app.FragmentActivity context, final String accountId, final int requestCode, final BillingHandler.PurchaseCallback callback, final String sku, final String developerPayload, final String productType) {

        boolean success = false;
        if (iabHelper != null) {
            purchaseCallback = callback;
            this.developerPayload = developerPayload;
            InAppBillingHelper helper = iabHelper;
            InAppBillingHelper.PurchaseFinishedListener listener = purchaseListener;
            String payload = extraData;
            helper.checkNotDisposed();
            helper.checkSetupDone("launchPurchaseFlow");
            // Each failure path below calls flagEndAsync before reporting; only a launched intent
            // leaves the async flag set.
            helper.flagStartAsync("launchPurchaseFlow");
            // Subscriptions need helper support; -1009 is reported without contacting the service.
            if (productType.equals("subs") && !helper.subscriptionsSupported) {
                BillingResult billingResult = new BillingResult(-1009, "Subscriptions are not available.");
                helper.flagEndAsync();
                if (listener != null) {
                    listener.onPurchaseFinished(billingResult, null);
                }
            } else {
                try {
                    Logger.info("Constructing buy intent for sku: %s, type: %s, extraData: %s", developerPayload, productType, payload);
                    // Uses billing API version 3; the bundle's response code must be 0 before
                    // BUY_INTENT is read.
                    Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), developerPayload, productType, payload);
                    int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                    if (response != 0) {
                        Logger.info("Unable to buy item, Error response: %s", InAppBillingHelper.getResponseDesc(response));
                        helper.flagEndAsync();
                        BillingResult billingResult = new BillingResult(response, "Unable to buy item");
                        if (listener != null) {
                            listener.onPurchaseFinished(billingResult, null);
                        }
                    } else {
                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        Logger.info("Launching buy intent for: sku: %s, request code: %s", developerPayload,
                                Integer.valueOf(requestCode));
                        // Request code, listener and item type are stored on the helper before the
                        // intent is sent, for handleActivityResult to use.
                        helper.requestCode = requestCode;
                        helper.purchaseListener = listener;
                        helper.purchasingItemType = productType;
                        context.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                                0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    Logger.error("SendIntentException while launching purchase flow for: %s", developerPayload);
                    Logger.error(e);
                    helper.flagEndAsync();
                    BillingResult billingResult = new BillingResult(-1004, "Failed to send intent.");
                    if (listener != null) {
                        listener.onPurchaseFinished(billingResult, null);
                    }
                } catch (RemoteException e) {
                    Logger.error("RemoteException while launching purchase flow for: %s", developerPayload);
                    Logger.error(e);
                    helper.flagEndAsync();
                    BillingResult billingResult = new BillingResult(-1001, "Remote exception while starting purchase flow");
                    if (listener != null) {
                        listener.onPurchaseFinished(billingResult, null);
                    }
                }
            }
            success = true;
        }

        return success;
    }

    @Override
    public final boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // False once reset() has dropped the helper, which leaves the result to the caller.
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean isConnected() {

        // Reports whether a restore or revalidation pass is running, not the service connection.
        return restoring;
    }

    @Override
    public final void disconnect() {

        // Only sets the flag; the controller is disposed at the end of the next restore or
        // revalidation pass.
        deferredSync = true;
    }

    @Override
    public final PaymentController.ValidationCallback getCallback() {

        return restoreCallback;
    }

    @Override
    public final void setCallback(final PaymentController.ValidationCallback callback) {

        restoreCallback = callback;
    }

    @Override
    public final void refresh() {

        // Drops all pending validations and retries without calling restoreCallback.
        pendingPurchases.clear();
        retryCookies.clear();
    }

    @Override
    public final void handleError(final String cookie, final BillingError error) {

        // Registers an entry under its cookie so validateListener can match the reply; a repeated
        // cookie replaces the earlier entry.
        pendingPurchases.put(cookie, error);
    }

    @Override
    public final void setAccountId(final String accountId) {

        // Always throws; this store takes no account id.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void reset() {

        if (setupState == TriState.YES) {
            InAppBillingHelper helper = iabHelper;
            Logger.debug(helper.debugTag, "Disposing.");
            helper.setupDone = false;
            if (helper.serviceConnection != null) {
                Logger.debug(helper.debugTag, "Unbinding from service.");
                if (helper.context != null && helper.service != null) {
                    helper.context.unbindService(helper.serviceConnection);
                }
            }
            helper.disposed = true;
            helper.context = null;
            helper.serviceConnection = null;
            helper.service = null;
            helper.purchaseListener = null;
        }
        iabHelper = null;
        setupState = null;
        if (validateListener != null) {
            appCore.repository.connection.removeConsumer(validateListener);
            validateListener = null;
            pendingPurchases.clear();
            retryCookies.clear();
            restoreCallback = null;
        }
        instance = null;
    }
}
