/*
 * Runs on a worker thread. It first pages through the owned in-app purchases, keeping those whose
 * signatures verify, then asks for details of the requested skus plus the owned ones. The first
 * nonzero store code stops the query, and any exception becomes -1001. It always releases the
 * helper's async slot. Unless the helper was disposed or no listener was given, it then posts the
 * result to the handler's thread, with the inventory on success and null otherwise.
 */
package com.norvanor.store.billing.model;

import android.os.Bundle;
import android.os.Handler;

import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the user's in-app purchases and the details of the given skus off the main thread, then
 * hands the inventory to the listener on the handler's thread.
 */
final class InventoryQueryTask implements Runnable {
    private final InAppBillingHelper helper;
    private final List<String> skus;
    private final InAppBillingHelper.PurchaseListener listener;
    private final Handler handler;

    InventoryQueryTask(InAppBillingHelper helper, List<String> skus, InAppBillingHelper.PurchaseListener listener, Handler handler) {
        this.helper = helper;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        BillingResult result;
        final Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory);
            // Details are requested only after every purchase page succeeds, since the owned skus
            // are part of the details request.
            if (response == 0) {
                response = querySkuDetails(inventory);
            }
            result = response == 0 ? new BillingResult(0, "Inventory refresh successful.")
                    : new BillingResult(response, "Error refreshing inventory (querying owned items).");
        } catch (Exception e) {
            Logger.error(e);
            result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
        }
        // Reached on every path, exceptions included, and before the listener is posted, so the
        // listener may start a new query.
        helper.flagEndAsync();
        final BillingResult finalResult = result;
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed query hands the listener a null inventory, so it must check the
                    // result first; the third argument is always null.
                    listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null, null);
                }
            });
        }
    }

    private int queryPurchases(Inventory inventory) throws Exception {
        String continueToken = null;
        do {
            // The first argument is the billing API version 3; a null token asks for the first
            // page.
            Bundle owned = helper.service.getPurchases(3, helper.context.getPackageName(), "inapp", continueToken);
            int response = helper.getResponseCodeFromBundle(owned);
            if (response != 0) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; data != null && signatures != null && i < data.size(); i++) {
                // A purchase whose signature fails is left out without any error, so it simply
                // looks unowned.
                if (PurchaseSignature.verify(helper.signatureBase64, data.get(i), signatures.get(i))) {
                    BillingError purchase = new BillingError("inapp", data.get(i), signatures.get(i));
                    inventory.purchaseMap.put(purchase.sku, purchase);
                }
            }
            // An absent or empty token ends the paging.
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return 0;
    }

    private int querySkuDetails(Inventory inventory) throws Exception {
        ArrayList<String> wanted = new ArrayList<>(skus);
        // A sku that is both requested and owned appears twice in the request; the map below keeps
        // one entry per sku.
        wanted.addAll(inventory.getOwnedSkus());
        if (wanted.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", wanted);
        Bundle details = helper.service.getSkuDetails(3, helper.context.getPackageName(), "inapp", query);
        // Without DETAILS_LIST the store's code is returned, and a reported 0 is turned into -1002
        // so that a bundle lacking both is not taken for success.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = helper.getResponseCodeFromBundle(details);
            return response != 0 ? response : -1002;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails item = new SkuDetails(json);
            inventory.skuDetails.put(item.sku, item);
        }
        return 0;
    }
}
