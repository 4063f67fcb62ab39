/*
 * Checks that StoreUtils.openServiceWebView launches ServiceAdvanceWebViewActivity, and that this
 * screen loads the link, titles its toolbar and sets its cookie. The intent captured from a plain
 * host activity is passed straight into a second Robolectric-built activity, so the extras the
 * helper writes are the only input the web screen reads. No core connection is opened, so the test
 * has no tearDown.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvanor.R;
import com.norvanor.store.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A service's web page, opened through StoreUtils.openServiceWebView, loads the service's link over https with its state cookie. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAdvanceWebViewActivityTest {

    @Test
    public void loadsTheServicesLinkWithItsCookie() {
        // A chat's web app link opens it from the chat screen.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        StoreUtils.openServiceWebView(chat, "services.messenger.example/topup", "Top up", true,
                "https://services.messenger.example/invoke", "session=42", "token-1");
        // Robolectric records the intent the host started instead of launching it, and the web
        // screen is built from that intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ServiceAdvanceWebViewActivity.class.getName(), intent.getComponent().getClassName());

        ServiceAdvanceWebViewActivity activity = Robolectric.buildActivity(ServiceAdvanceWebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.service_web_view);
        assertEquals("https://services.messenger.example/topup", shadowOf(page).getLastLoadedUrl());
        assertEquals("Top up", String.valueOf(((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle()));
        // The cookie is read back for the full https URL of the loaded page, so it must be set for
        // that host.
        assertEquals("session=42", CookieManager.getInstance().getCookie("https://services.messenger.example/topup"));
    }
}
