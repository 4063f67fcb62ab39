/*
 * Drives the broadcast screen against the core reached through CoreConnection: it invites two
 * contacts, opens the screen with both contacts' URIs, types and sends a text, and then checks the
 * message each contact receives. CoreConnection.connect must run before any request goes to the
 * data model. tearDown closes the connection after the test, so no core state carries over into
 * the next one.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcast screen, opened as the contacts' action mode opens it, sends its text to each chosen contact. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastActivityTest {

    @After
    public void tearDown() {
        // Runs after each test whether it passes or fails, so an open connection cannot leak core
        // state into the next test.
        CoreConnection.close();
    }

    @Test
    public void sendsTheTextToEachChosenContact() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The two invitations give the core the contacts whose PINs, lowercased, appear in the
        // URIs and message keys below.
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C22").displayName("Bo Lind"));

        // The intent ContactsFragment builds for its "send broadcast message" action.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class);
        // The extra is named for excluded URIs, yet here it carries the contacts chosen as
        // recipients, just as the action mode passes them.
        intent.putStringArrayListExtra("com.norvanor.excludeduris",
                new java.util.ArrayList<>(Arrays.asList("bbmpim://user/id/2a7f3c11", "bbmpim://user/id/2a7f3c22")));
        BroadcastActivity activity = Robolectric.buildActivity(BroadcastActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.broadcast_message)).setText("Dinner at eight");
        ButtonToolbar toolbar = (ButtonToolbar) activity.findViewById(R.id.button_toolbar);
        // Polls until the send button is enabled; clicking it earlier could find the screen not
        // yet ready to send.
        CoreConnection.await(() -> toolbar.getPositiveButton().isEnabled());

        toolbar.getPositiveButton().performClick();
        // The screen finishes as soon as the click is handled, without waiting for the core to
        // deliver anything.
        assertTrue(activity.isFinishing());
        // Both contacts' message 1 must carry the text before the asserts below run, so the
        // asserts cannot race the delivery.
        CoreConnection.await(() -> "Dinner at eight".equals(model.getMessage("2a7f3c11", 1).message)
                && "Dinner at eight".equals(model.getMessage("2a7f3c22", 1).message));
        assertEquals("Dinner at eight", model.getMessage("2a7f3c11", 1).message);
        assertEquals("Dinner at eight", model.getMessage("2a7f3c22", 1).message);
    }
}
