/*
 * Exercises InAppBillingHelper without a real billing service. The listeners copy what they
 * receive into the test's fields, and each test asserts on those fields and on the helper's own
 * flags. Setup is driven through BillingServiceConnection with a bare Binder. Purchase results go
 * through handleActivityResult with a hand-built Intent, after the test sets the fields a started
 * purchase would have set.
 */
package com.norvanor.store.billing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingUnpaidTest {
    /**
     * JUnit creates a new instance for each test, so these fields start out null in every test
     * until a listener fills them.
     */
    private BillingResult setupResult;
    private BillingResult purchaseResult;
    private BillingError purchase;

    @Test
    public void billingThatAnswersUnpaidLeavesTheStoreUnset() {
        InAppBillingHelper helper = new InAppBillingHelper(RuntimeEnvironment.getApplication(), "");
        // onServiceConnected is called directly with a plain Binder that implements no billing
        // interface. The setup listener receives a failure with responseCode 3, and setupDone
        // stays false.
        new BillingServiceConnection(helper, new InAppBillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                setupResult = result;
            }
        }).onServiceConnected(new ComponentName("com.android.vending", "billing"), new Binder());

        assertTrue(setupResult.isFailure());
        assertEquals(3, setupResult.responseCode);
        assertFalse(helper.setupDone);
    }

    @Test
    public void aPaidPackBoughtWithoutAValidStoreSignatureStaysLocked() {
        InAppBillingHelper helper = new InAppBillingHelper(RuntimeEnvironment.getApplication(), "");
        // These fields stand in for a started purchase: setup is marked done, the request code to
        // match is 8001 and the item type is inapp. With them set, handleActivityResult treats the
        // result as its own.
        helper.setupDone = true;
        helper.requestCode = 8001;
        helper.purchasingItemType = "inapp";
        helper.purchaseListener = new InAppBillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, BillingError item) {
                purchaseResult = result;
                purchase = item;
            }
        };
        // RESPONSE_CODE is 0 and the purchase JSON is well formed, but the signature does not
        // verify. The purchase is therefore reported with response code -1003 and is not marked
        // purchased.
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pack.paid\",\"purchaseState\":0,\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

        // The method returns true because 8001 matches the helper's requestCode.
        assertTrue(helper.handleActivityResult(8001, Activity.RESULT_OK, data));
        assertEquals(-1003, purchaseResult.responseCode);
        assertFalse(purchase.isPurchased());
    }

    @Test
    public void aResultForAnotherRequestIsNotTheHelpers() {
        InAppBillingHelper helper = new InAppBillingHelper(RuntimeEnvironment.getApplication(), "");
        helper.requestCode = 8001;
        // 8002 differs from requestCode 8001, so the helper returns false and calls no listener.
        // purchaseResult stays null because this test never set one.
        assertFalse(helper.handleActivityResult(8002, Activity.RESULT_OK, new Intent()));
        assertNull(purchaseResult);
    }
}
