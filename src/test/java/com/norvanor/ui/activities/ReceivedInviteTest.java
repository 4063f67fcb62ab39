/*
 * Drives the received contact invite from arrival to acceptance. receiveInvite writes a user and
 * an incoming pending contact into the data model through list-add requests, then waits until both
 * exist. The test opens ReceivedPendingInviteActivity with that invite's id and waits for the
 * sender's name to show. It then accepts through the menu and checks that the contact list gains
 * the sender and the pending list empties. Both ObservableLists are taken before the invite is
 * sent, so their sizes follow every later addition and removal.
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
import com.norvanor.chat.BbmdsModel;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.Contact;
import com.norvanor.chat.Invite;
import com.norvanor.util.TriState;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A received contact invite opens on its screen with its sender, and accepting it makes the sender a contact. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedInviteTest {

    /**
     * Closing after each test keeps one test's core connection from carrying into the next.
     */
    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** The stand-in core has no peers, so the invite a peer would send is put into its lists through the app's own list requests. */
    static void receiveInvite(BbmdsModel model, String id, String pin, String name) throws Exception {
        String uri = "bbmpim://user/id/" + pin.toLowerCase();
        // The user goes in with isContact false, so it starts outside the contact list and only
        // accepting the invite should put it there.
        model.sendRequest(BbmdsModel.DefaultModel.requestListAdd(Collections.singletonList(new JSONObject().put("uri", uri)
                .put("pins", new JSONArray().put(pin)).put("displayName", name).put("isContact", false)), "user"));
        // The pending contact refers to the user by userUri, so it must use the very same uri
        // string. The timestamp is whole seconds as text, for example 1700000000123 ms becomes
        // "1700000000".
        model.sendRequest(BbmdsModel.DefaultModel.requestListAdd(Collections.singletonList(new JSONObject().put("id", id)
                .put("userUri", uri).put("incoming", true).put("greeting", "Hi, it's " + name).put("status", "Pending")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))), "pendingContact"));
        // Neither request is awaited when sent, so this blocks until the model reports both
        // records; only TriState.YES ends the wait.
        CoreConnection.await(() -> model.getPendingContact(id).getExists() == TriState.YES
                && model.getUser(uri).getExists() == TriState.YES);
    }

    @Test
    public void acceptingAReceivedInviteMakesItsSenderAContact() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        ObservableList<Invite> pending = model.observePendingContact();
        ObservableList<Contact> contacts = model.observeContact();
        receiveInvite(model, "inv1", "5E5E5E5E", "Mira");
        // The observed list updates asynchronously, so its size is awaited before it is asserted.
        CoreConnection.await(() -> pending.size() == 1);
        assertEquals(1, pending.size());

        // The intent the invites list builds for an incoming invite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingInviteActivity.class)
                .putExtra("pending_contact_id", "inv1");
        // setup() takes the screen through creation to resumed and visible; the controller is kept
        // so the screen can be torn down after it finishes.
        ActivityController<ReceivedPendingInviteActivity> controller = Robolectric.buildActivity(ReceivedPendingInviteActivity.class, intent).setup();
        ReceivedPendingInviteActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.received_pending_name);
        // The name reaches the view after the screen is shown, so the text is awaited rather than
        // read at once.
        CoreConnection.await(() -> "Mira".equals(name.getText().toString()));
        assertEquals("Mira", name.getText().toString());

        // The screen is already finishing straight after the click, before the core has turned the
        // sender into a contact.
        shadowOf(screen).clickMenuItem(R.id.accept_pending_invite);
        assertTrue(screen.isFinishing());
        // Android then takes the finishing screen down.
        controller.pause().stop().destroy();
        // The contact appears only after the accept reaches the core, so the list is awaited.
        CoreConnection.await(() -> contacts.size() == 1);
        Contact contact = contacts.get(0);
        // Comparing both fields as one list checks the lower-cased uri and the pin in its original
        // case together.
        assertEquals(Arrays.asList("bbmpim://user/id/5e5e5e5e", "5E5E5E5E"), Arrays.asList(contact.uri, contact.pin));
        // The invite leaves the pending list the invites screen reads.
        CoreConnection.await(() -> pending.size() == 0);
        assertEquals(0, pending.size());
    }
}
