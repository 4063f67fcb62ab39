/*
 * Checks that a VIEW intent carrying an open-in link makes OpenInBbmActivity start MainActivity
 * with the conversation action and the decoded conversation URI, and then finish. The core
 * connection is opened inside the test and closed after it, and the started screen is polled for
 * with CoreConnection.await rather than read once.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norvanor.CoreConnection;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An open-in link to a conversation, as a partner web app's close button sends it, opens that conversation on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenInBbmActivityTest {

    @After
    public void tearDown() {
        // Closing here keeps each test's core connection from leaking into the next test.
        CoreConnection.close();
    }

    @Test
    public void conversationLinkOpensTheConversation() {
        CoreConnection.connect();
        // Action, data URI and explicit component together form the intent; the conversationUri
        // query parameter is percent-encoded and must reach MainActivity decoded, as the last
        // extra assertion checks.
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("bbmi:///api/openConversation?conversationUri=bbmpim%3A%2F%2Fconversation%2F4"),
                RuntimeEnvironment.getApplication(), OpenInBbmActivity.class);
        OpenInBbmActivity activity = Robolectric.buildActivity(OpenInBbmActivity.class, intent).setup().get();

        AtomicReference<Intent> started = new AtomicReference<>();
        CoreConnection.await(() -> {
            // Started intents are drained one at a time, and any without a component are skipped;
            // the AtomicReference carries the first match out of the lambda so the poll can end.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        Intent main = started.get();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("openConversation", main.getStringExtra("apiAction"));
        assertEquals("bbmpim://conversation/4", main.getStringExtra("conversation_uri"));
        assertTrue(activity.isFinishing());
    }
}
