/*
 * Opens the carrier billing screen with the extras CarrierBillingHandler supplies and checks two
 * things: the embedded WebView loads the base URL with the content ID appended, and pressing back
 * before paying finishes the screen with result code 1002. The test needs no core connection, so
 * it has no tearDown.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvanor.R;
import com.norvanor.store.billing.carrier.CarrierBillingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier billing page, opened as CarrierBillingHandler.startPurchase opens it, loads the product's payment page; left unpaid, it ends as not paid. */
@RunWith(RobolectricTestRunner.class)
public class CarrierBillingActivityTest {

    @Test
    public void leavingBeforePayingEndsUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarrierBillingActivity.class);
        Bundle extras = new Bundle();
        // The content ID is appended directly to the base URL, so "custom_pin_monthly" yields
        // getBaseUrl() + "custom_pin_monthly".
        extras.putString("bangoContentID", "custom_pin_monthly");
        intent.putExtras(extras);
        CarrierBillingActivity activity = Robolectric.buildActivity(CarrierBillingActivity.class, intent).setup().get();
        // The WebView is looked up as the first child of the main layout.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.cb_main_layout)).getChildAt(0);
        assertEquals(CarrierBillingHandler.getBaseUrl() + "custom_pin_monthly", shadowOf(page).getLastLoadedUrl());

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // The test pins down the exact result code an unpaid exit reports, and any caller
        // comparing codes relies on that value.
        assertEquals(1002, shadowOf(activity).getResultCode());
    }
}
