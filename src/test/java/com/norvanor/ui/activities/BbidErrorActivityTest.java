/*
 * Builds the error screen from intents carrying a result code and an info text, and checks what
 * the info text makes the screen show. Both tests use the same code, so only the info text
 * differs: one names a trust failure, the other an SSL error code. The retry button then acts
 * differently. For the trust failure it returns RESULT_RETRY and finishes; for the SSL error it
 * shows a help page. The second test also calls that page's web client directly to check that
 * links open outside the web view.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign-in error screen EditWrapperActivity opens when the identity screen fails (the intent it
 * builds: the identity result code and info): a certificate trust failure asks to check the device
 * time, and retry hands RESULT_RETRY back to the setup step.
 */
@RunWith(RobolectricTestRunner.class)
public class BbidErrorActivityTest {

    @Test
    public void aTrustFailureAsksForTheDeviceTimeAndRetryReturnsRetry() {
        // Same code as the second test; only this info text sets the two cases apart.
        Intent failed = new Intent(RuntimeEnvironment.getApplication(), BbidErrorActivity.class)
                .putExtra("IDS_ACTIVTY_RESULT", 50012).putExtra("IDS_ACTIVTY_INFO", "CA trust cannot be established");
        BbidErrorActivity screen = Robolectric.buildActivity(BbidErrorActivity.class, failed).setup().get();

        assertEquals(screen.getString(R.string.incorrect_device_time), ((TextView) screen.findViewById(R.id.error)).getText().toString());
        assertEquals(screen.getString(R.string.please_ensure_the_device_time_is_correctly_set),
                ((TextView) screen.findViewById(R.id.errorDescription)).getText().toString());
        // The device date and time zone section is visible along with the message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_device_datetime_zone).getVisibility());

        screen.findViewById(R.id.button_retry).performClick();
        // getResultCode reads what the activity passed to setResult before finishing.
        assertEquals(BbidErrorActivity.RESULT_RETRY, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCertificateErrorShowsTheHelpPageOverHttps() {
        Intent failed = new Intent(RuntimeEnvironment.getApplication(), BbidErrorActivity.class)
                .putExtra("IDS_ACTIVTY_RESULT", 50012).putExtra("IDS_ACTIVTY_INFO", "LoginActivity SSL Error code = 5");
        // Same code, but the info text carries an SSL error code instead of a trust failure.
        BbidErrorActivity screen = Robolectric.buildActivity(BbidErrorActivity.class, failed).setup().get();

        // For this case, the retry button shows the certificate help page in the screen's web
        // view.
        screen.findViewById(R.id.button_retry).performClick();
        WebView page = (WebView) screen.findViewById(R.id.webview_show_cert_page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://messenger.example/cert/", shadowOf(page).getLastLoadedUrl());

        // A link on the page opens in the browser.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://messenger.example/cert/help");
        // The client is called as a link tap would call it; the link then turns up as the data of
        // the next started activity.
        assertEquals("https://messenger.example/cert/help", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
