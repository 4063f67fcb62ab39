/*
 * Keeps the billing service binding, the public key and the single purchase-or-query slot that the
 * purchase flow and InventoryQueryTask share. A purchase or query claims the slot with
 * flagStartAsync. handleActivityResult and InventoryQueryTask.run release it with flagEndAsync
 * once they finish, whatever the outcome. handleActivityResult turns the purchase screen's result
 * into a BillingResult code, checks the signed purchase against signatureBase64 through
 * PurchaseSignature, and reports to purchaseListener. Codes of 0 and above come from the store,
 * codes of -1001 and below from this helper, and getResponseDesc renders both as text.
 */
package com.norvanor.store.billing.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.norvanor.log.Logger;

import org.json.JSONException;

/**
 * Holds the connection to the Play store's billing service and the state of the one purchase or
 * query that may run at a time. GooglePlayStore drives the setup and the purchase flow.
 */
public class InAppBillingHelper {
    public boolean debugLog = false;
    public String debugTag = "IabHelper";
    public boolean setupDone = false;
    public boolean disposed = false;
    public boolean subscriptionsSupported = false;
    /**
     * Read and written only inside flagStartAsync and flagEndAsync, which are synchronized because
     * InventoryQueryTask ends its operation from a worker thread.
     */
    boolean asyncInProgress = false;
    /**
     * Names the running operation for the error message of a second flagStartAsync; it is empty
     * while nothing runs.
     */
    String asyncOperation = "";
    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * The request code the purchase screen was started with; handleActivityResult ignores results
     * that carry any other code.
     */
    public int requestCode;
    /**
     * Recorded as the item type of the purchase parsed in handleActivityResult, so it must be set
     * before the purchase screen returns.
     */
    public String purchasingItemType;
    /**
     * Base64 X.509 RSA public key that each purchase is checked against, here and in
     * InventoryQueryTask; when it is empty PurchaseSignature.verify rejects every purchase.
     */
    final String signatureBase64;
    /**
     * Receives each outcome of handleActivityResult; while it is null the outcome is dropped.
     */
    public PurchaseFinishedListener purchaseListener;

    public InAppBillingHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context rather than ctx itself means the helper holds no
        // reference to an activity passed in.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            Logger.error(debugTag, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws instead of waiting, so a second purchase or query started while one runs fails at
     * once, and the message names both operations.
     */
    public synchronized void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Clears the slot unconditionally, so calling it while nothing runs only resets the empty
     * name.
     */
    public synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * The response code of a bundle from the service; a missing code means success.
     */
    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // Both Integer and Long are accepted; a Long is narrowed with a plain int cast.
            return (int) ((Long) code).longValue();
        }
        // Any other type, such as a String, fails loudly rather than being read as some code.
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    int getResponseCodeFromIntent(Intent intent) {
        // An intent without extras counts as success (0), the same as a missing key; in
        // handleActivityResult such an intent then fails the null purchase data check with -1008.
        Object code = intent.getExtras() == null ? null : intent.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
    }

    /**
     * Store codes 0 to 8 and this helper's own codes -1001 to -1010 as text.
     */
    public static String getResponseDesc(int code) {
        // Each entry reads code:text and the arrays are indexed by code, so the entries must stay
        // in numeric order with no gaps.
        String[] storeCodes = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperCodes = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes map by their distance below -1000: -1003 gives index 3, "-1003:Purchase
        // signature verification failed"; -1020 gives index 20, past the end, so "-1020:Unknown
        // IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index >= 0 && index < helperCodes.length ? helperCodes[index] : code + ":Unknown IAB Helper Error";
        }
        // Store codes index directly: 7 gives "7:Item Already Owned", while 12 gives "12:Unknown",
        // as does a negative code above -1000 such as -5 ("-5:Unknown").
        return code >= 0 && code < storeCodes.length ? storeCodes[code] : code + ":Unknown";
    }

    /**
     * Takes the result of the purchase flow started for requestCode; any other request is not
     * this helper's and gives false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposal and setup checks, so results of other requests pass through
        // even after dispose.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Releases the slot before any outcome is reported, so the listener can start another
        // operation; each branch below then reports exactly once.
        flagEndAsync();
        if (data == null) {
            notifyPurchase(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Only a RESULT_OK screen with store code 0 carries a purchase. RESULT_OK with any other
        // code reports that store code, RESULT_CANCELED reports -1005, and every other result code
        // reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (purchaseData == null || dataSignature == null) {
                notifyPurchase(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // Parsing comes before the signature check, so malformed purchase data is reported
                // as -1002 with no purchase.
                BillingError purchase = new BillingError(purchasingItemType, purchaseData, dataSignature);
                if (!PurchaseSignature.verify(signatureBase64, purchaseData, dataSignature)) {
                    // The parsed purchase is still handed over with the -1003 result, so a
                    // listener must check the result before acting on the purchase.
                    notifyPurchase(new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku), purchase);
                    return true;
                }
                notifyPurchase(new BillingResult(0, "Success"), purchase);
            } catch (JSONException e) {
                Logger.error(e);
                notifyPurchase(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            notifyPurchase(new BillingResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(new BillingResult(-1005, "User canceled."), null);
        } else {
            notifyPurchase(new BillingResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    private void notifyPurchase(BillingResult result, BillingError purchase) {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingError purchase);
    }

    /**
     * Told the outcome of an inventory query. Its callers implement it as onQueryInventoryFinished,
     * onResult or onInventoryLoaded; each form hands the call on to the next, so a listener
     * implements the one form it is written with.
     */
    public interface PurchaseListener {
        default void onQueryInventoryFinished(BillingResult result, Inventory inventory, Inventory unused) {
            onResult(result, inventory, unused);
        }

        default void onResult(BillingResult result, Inventory inventory, Inventory unused) {
            onInventoryLoaded(result, inventory, unused);
        }

        default void onInventoryLoaded(BillingResult result, Inventory inventory, Inventory unused) {
            onQueryInventoryFinished(result, inventory, unused);
        }
    }

    /**
     * The form of PurchaseListener that the sticker detail screen passes to an inventory query.
     */
    public interface InventoryListener extends PurchaseListener {
    }
}
