/*
 * Builds an incoming invite in the chat model with two list-add requests: a user record, and a
 * pendingContact that points at it by uri. It then opens ReceivedPendingInviteActivity with the
 * invite's id, as its notification would. After waiting for the sender's display name it checks
 * the greeting, accepts through the menu, and waits until the model marks the user as a contact
 * with the screen finishing.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A received invite, opened as its notification opens it, shows the inviter and, accepted, makes them a contact. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedPendingInviteActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheInviteAndAcceptingItAddsTheContact() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The uri ends with the lower-cased form of the pin given below, "C0FFEE01".
        String inviterUri = "bbmpim://user/id/c0ffee01";
        // The core's record of an invite that came in from the network, with its sender.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("uri", inviterUri).put("displayName", "Tomas Berg").put("pins", new org.json.JSONArray().put("C0FFEE01"))), "user"));
        // The pendingContact links to the user only through userUri; incoming true marks it
        // received. Neither request is awaited before the screen opens; the name wait below covers
        // their arrival.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("id", "invite-1").put("userUri", inviterUri).put("greeting", "Add me please").put("incoming", true)), "pendingContact"));

        // The intent InviteNotification.getContentIntent builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingInviteActivity.class);
        intent.putExtra("pending_contact_id", "invite-1");
        // setup() runs the screen through creation to resumed and visible.
        ReceivedPendingInviteActivity activity = Robolectric.buildActivity(ReceivedPendingInviteActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.received_pending_name);
        // The user's name is read from the model after the screen is up, so the text is awaited.
        CoreConnection.await(() -> "Tomas Berg".equals(name.getText().toString()));
        assertEquals("Tomas Berg", name.getText().toString());
        // The greeting comes from the pendingContact record, not the user, and is read once the
        // name shows without a wait of its own.
        assertEquals("Add me please", ((TextView) activity.findViewById(R.id.received_pending_message)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.accept_pending_invite);
        // The contact flag on the user record changes only after the accept reaches the core, so
        // it is polled.
        CoreConnection.await(() -> model.getUser(inviterUri).contact);
        assertTrue(model.getUser(inviterUri).contact);
        assertTrue(activity.isFinishing());
    }
}
