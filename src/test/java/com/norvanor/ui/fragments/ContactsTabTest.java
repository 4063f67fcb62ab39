/*
 * Exercises the main screen's contacts tab under Robolectric. Contacts are created through the
 * data model or core records, the tab is selected and its grid is awaited. Menu actions are then
 * applied to a chosen contact through handleItemClick. One test checks a contact's name and the
 * profile intent it opens. The other marks a contact as a channel's chat bot, removes it through
 * the confirmation dialog and checks that the channel is left and a toast reports it.
 */
package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.UriRecord;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.phone.ContactRecord;
import com.norvanor.chat.ApiClient;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.ViewProfileActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab lists the user's contacts and opens a contact's profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Scans the grid's adapter from the start and returns the first position holding a
     * ContactRecord for the given user URI, or -1 if none does; items of other kinds are passed
     * over.
     */
    private static int positionOf(GridView grid, String uri) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ContactRecord && uri.equals(((ContactRecord) item).user.uri)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void contactIsListedByNameAndItsProfileOpens() {
        CoreConnection.connect();
        // The URI ends in the invited PIN in lower case; the test finds the new contact in the
        // grid by this URI.
        String uri = "bbmpim://user/id/7a7a7a7a";
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("7A7A7A7A").displayName("Noor"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Index 1 selects the contacts tab; the container may hold the ContactsFragment only once
        // the switch has taken effect, so the test waits for it.
        activity.getMainFragment().selectTab(1);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactsFragment);
        ContactsFragment contacts = (ContactsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GridView grid = contacts.getView().findViewById(R.id.contacts_list);
        // The adapter may be missing and the contact absent at first, so both are awaited.
        CoreConnection.await(() -> grid.getAdapter() != null && positionOf(grid, uri) >= 0);
        // The screen shows the list, not its loading or empty state.
        CoreConnection.awaitRunningClock(() -> contacts.getView().findViewById(R.id.contacts_nonempty_layout).getVisibility() == View.VISIBLE);

        int position = positionOf(grid, uri);
        // The row is built from the adapter directly to read the contact's name.
        TextView name = grid.getAdapter().getView(position, null, grid).findViewById(R.id.contact_name);
        assertEquals("Noor", name.getText().toString());

        // "View profile" in the selection menu of the chosen contact.
        ArrayList<Object> selected = new ArrayList<>();
        selected.add(grid.getAdapter().getItem(position));
        // A screen the main screen's setup listener opened meanwhile (this account has no sign-in) is passed over.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // getNextStartedActivity removes each intent it returns, so the loop above empties the
        // queue and the next call returns the intent this menu action started.
        contacts.handleItemClick(new RoboMenuItem(R.id.actionmode_view_profile), selected);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ViewProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile screen receives the contact's URI under the user_uri extra.
        assertEquals(uri, opened.getStringExtra("user_uri"));
    }

    /** A channel's chat bot among the contacts: removing it asks, then leaves its channel, which goes from the user's channels. */
    @Test
    public void removingAChannelsChatBotLeavesTheChannel() throws Exception {
        CoreConnection.connect();
        String uri = "bbmpim://user/id/7b7b7b7b";
        String channelUri = "bbmpim://channel/ex/C55500012";
        // The channel is seeded as subscribed, and the localChannel record with the same URI is
        // expected to make observeLocalChannel hold one entry before removal.
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", channelUri).put("pin", "C55500012").put("name", "Harbour Ferries")
                .put("ownerUri", "bbmpim://user/id/4401").put("subscribed", true).put("membership", true).put("accessState", true));
        CoreConnection.coreAdds("localChannel", null, new JSONObject().put("uri", channelUri));
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("7B7B7B7B").displayName("Ferry Bot"));
        // A second user record for the invited contact's URI flags it as a chat service
        // representative of the channel; the wait below requires the grid to show it as a CHATBOT
        // contact.
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", uri).put("isChatServiceRepresentative", true).put("channelUri", channelUri));
        ObservableList<UriRecord> channels = Alaskaki.getDataModel().observeLocalChannel();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.getMainFragment().selectTab(1);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactsFragment);
        ContactsFragment contacts = (ContactsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GridView grid = contacts.getView().findViewById(R.id.contacts_list);
        // Waits for the contact, the single local channel and the CHATBOT type together, so the
        // removal acts on a chat bot while the channel is still listed.
        CoreConnection.await(() -> grid.getAdapter() != null && positionOf(grid, uri) >= 0 && channels.size() == 1
                && ((ContactRecord) grid.getAdapter().getItem(positionOf(grid, uri))).type == ContactRecord.ContactType.CHATBOT);

        ArrayList<Object> selected = new ArrayList<>();
        selected.add(grid.getAdapter().getItem(positionOf(grid, uri)));
        // Removing the chat bot first opens an InfoDialog under the tag BBInfoDialog; its positive
        // button confirms.
        contacts.handleItemClick(new RoboMenuItem(R.id.actionmode_remove_chatbot), selected);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog") != null);
        InfoDialog confirm = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The expected toast is the leave_channel_success string formatted with the channel's
        // name.
        String left = activity.getString(R.string.leave_channel_success, "Harbour Ferries");
        // After confirming, the local channel list must empty and the toast must show; both are
        // awaited together before the checks.
        CoreConnection.await(() -> channels.size() == 0 && left.equals(toastText()));
        assertEquals(0, channels.size());
        assertEquals(left, toastText());
        // The channel record is still found in the model but is no longer subscribed.
        assertFalse(Alaskaki.getDataModel().getChannel(channelUri).subscribed);
    }

    /** The text of the app's latest toast (its own toast view). */
    private static String toastText() {
        // Returns null when no toast was shown; otherwise it reads the label inside the toast's
        // own view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_custom_toast_label)).getText().toString();
    }
}
