/*
 * Runs PartnerWebViewActivity from its launch intent to its close button. Once the web view turns
 * visible, it checks that the loaded URL keeps its own query and gains a token and that a cookie
 * header goes with it. Closing must start OpenInBbmActivity with an open-conversation link built
 * from the conversation URI and finish the screen. A core connection is opened per test and closed
 * in tearDown.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A partner's web app, opened as a chat's web app link opens it, waits for its tokens, loads its page with them and closes back into the chat it came from. */
@RunWith(RobolectricTestRunner.class)
public class PartnerWebViewActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void closeReturnsToTheConversation() {
        // Connected before the activity is built, since the screen waits for its tokens before it
        // shows the page.
        CoreConnection.connect();
        // The intent WebAppClickListener builds for a web app that needs the partner and PayPal tokens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartnerWebViewActivity.class);
        intent.putExtra("initialUrl", "https://partner.messenger.example/register?regId=7");
        intent.putExtra("conversationUri", "bbmpim://conversation/4");
        intent.putExtra("partnerToken", true);
        intent.putExtra("paypalToken", true);
        intent.putExtra("appId", "partner-7");
        PartnerWebViewActivity activity = Robolectric.buildActivity(PartnerWebViewActivity.class, intent).setup().get();
        // Visibility of the web view is the signal that loading happened; by then the loading
        // container must be GONE.
        CoreConnection.await(() -> activity.findViewById(R.id.partnerWebView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        WebView page = activity.webView;
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The page's own regId must survive while a non-empty token parameter is added, and the
        // Cookie header must match t= followed by at least one character.
        assertEquals("7", loaded.getQueryParameter("regId"));
        assertFalse(TextUtils.isEmpty(loaded.getQueryParameter("token")));
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("Cookie").matches("t=.+"));

        activity.findViewById(R.id.closePartnerWebViewButton).performClick();

        // getNextStartedActivity returns the earliest start not yet read, so the close intent must
        // be the first screen this activity started.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenInBbmActivity.class.getName(), back.getComponent().getClassName());
        // This is the exact link OpenInBbmActivityTest feeds in: the conversation URI is
        // percent-encoded into the conversationUri parameter, so the two tests chain.
        assertEquals("bbmi:///api/openConversation?conversationUri=bbmpim%3A%2F%2Fconversation%2F4", back.getDataString());
        assertTrue(activity.isFinishing());
    }
}
