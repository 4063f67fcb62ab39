/*
 * Loads a user, and an incoming pendingContact that points at that user, into the data model, then
 * opens InvitesActivity and waits until its addContactsList view shows the greeting. The sender's
 * name only has to appear inside some text, since the row may put other words around it.
 * shownTexts lays the view out before each read so that the grid's rows exist to be read.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invites screen, opened as the chat list's invites row opens it, lists a received invite with its sender and greeting. */
@RunWith(RobolectricTestRunner.class)
public class InvitesActivityTest {

    /**
     * Each test connects, so the connection is closed after it for the next one.
     */
    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheReceivedInvite() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The invite refers to its sender by this uri, so both records must carry the same value.
        String inviterUri = "bbmpim://user/id/c0ffee02";
        // The core's record of an invite that came in from the network, with its sender.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("uri", inviterUri).put("displayName", "Ines Marr").put("pins", new JSONArray().put("C0FFEE02"))), "user"));
        // Added after the user record; its userUri names the user added just above, and incoming
        // marks it as received.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("id", "invite-2").put("userUri", inviterUri).put("greeting", "Hello from Ines").put("incoming", true)), "pendingContact"));

        // The intent ChatListFragment's invites row builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitesActivity.class);
        InvitesActivity activity = Robolectric.buildActivity(InvitesActivity.class, intent).setup().get();
        View grid = activity.findViewById(R.id.addContactsList);
        // Rows appear after the model answers, so the check repeats shownTexts, which lays the
        // grid out again each time, until the greeting is among the texts.
        CoreConnection.await(() -> shownTexts(grid).contains("Hello from Ines"));
        List<String> shown = shownTexts(grid);
        assertTrue(shown.toString(), shown.contains("Hello from Ines"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("Ines Marr")));
        assertTrue(grid.getVisibility() == View.VISIBLE);
    }

    /** Lays the view out on a phone-sized screen and gives the texts of its text views. */
    private static List<String> shownTexts(View view) {
        // Adapter-backed views create their rows during layout, so without measuring and laying
        // out at a fixed 480 by 800 size the grid would hold no text views to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    /**
     * Depth-first walk: a text view adds its text and is not searched further, a view group is
     * searched child by child in order, and any other view adds nothing.
     */
    private static void collect(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
