/*
 * Covers the start chat picker in four tests. The first runs the full path: a contact is invited,
 * MainActivity starts the picker for result, the picked row's result is passed back to
 * MainActivity, and the conversation it opens must exist in the core with that contact as
 * participant. The other three type a custom PIN into the search and tap the by-PIN row. They
 * check how the core's lookup answer is handled with the clock running, after two simulated
 * seconds, and after the query has been changed to plain words.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.ChatConversation;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.TriState;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/** A contact picked on the start chat screen comes back to the main screen, which starts the chat with it. */
@RunWith(RobolectricTestRunner.class)
public class StartChatActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void pickedContactStartsAChatWithThatContact() throws Exception {
        CoreConnection.connectSignedIn();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("7E57C0DE").displayName("Rina"));
        String contactUri = "bbmpim://user/id/7e57c0de";
        // The invite uses PIN 7E57C0DE, while the test waits for a user whose URI holds that PIN
        // in lower case.
        CoreConnection.await(() -> Alaskaki.getDataModel().getUser(contactUri).getExists() == TriState.YES);

        Intent mainIntent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        mainIntent.putExtra("fromStartup", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // startChat starts StartChatActivity for result from the main screen. The test hands the
        // picker's result back by hand below, with receiveResult.
        ChatLauncher.startChat(main);
        // Intents are taken in the order they were started, and REQUEST_PERMISSIONS ones are
        // skipped until the picker's intent comes up; that intent must be among them.
        ShadowActivity.IntentForResult picker;
        do {
            // The main screen's own permission requests are passed over: the picker follows.
            picker = shadowOf(main).getNextStartedActivityForResult();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(picker.intent.getAction()));
        // The picker is built from the intent MainActivity started, so it sees the same extras
        // that MainActivity set.
        StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class, picker.intent).setup().get();
        View list = activity.findViewById(R.id.startchat_target_list);
        // A row for the contact appears only after the model has loaded the contact, so the test
        // waits for it before clicking.
        CoreConnection.await(() -> rowWithText(list, "Rina") != null);
        rowWithText(list, "Rina").performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity picked = shadowOf(activity);
        // receiveResult hands the picker's result code and intent to MainActivity, which then
        // starts the conversation.
        shadowOf(main).receiveResult(picker.intent, picked.getResultCode(), picked.getResultIntent());
        Intent chat = CoreConnection.nextStarted(main);
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        String conversationUri = chat.getStringExtra("conversation_uri");
        // The conversation is kept as read once it exists: the model holds what no one holds only weakly.
        ChatConversation[] conversation = new ChatConversation[1];
        // Each pass fetches the conversation again into the array, so the last fetched object is
        // the one the asserts read.
        CoreConnection.await(() -> (conversation[0] = Alaskaki.getDataModel().getConversation(conversationUri)).getExists() == TriState.YES);
        assertEquals(TriState.YES, conversation[0].getExists());
        // The contact's URI as the first participant shows that the chat was started with the
        // picked row.
        assertEquals(contactUri, conversation[0].participants.get(0));
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
    }

    /** A contact's custom PIN typed in the search and tapped comes back as the PIN the core resolves it to. */
    @Test
    public void typedCustomPinReturnsTheResolvedPin() throws Exception {
        CoreConnection.connectSignedIn();
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/2a3b4c5d")
                .put("pins", new JSONArray().put("2A3B4C5D")).put("vanityPin", "HIKER7").put("displayName", "Rina"));
        StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        // The query is the custom PIN in lower case while the core holds HIKER7; the expected
        // result shows the lookup still finds it.
        activity.searchView.setQuery("hiker7", false);
        View pinRow = activity.findViewById(R.id.start_chat_by_pin);
        // Only an ACTION_UP event is dispatched, at 0,0 with zero times, and that event alone is
        // enough for the row to act.
        pinRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // This test waits with awaitRunningClock, while the next test moves the clock two seconds
        // by hand and then waits with plain await.
        CoreConnection.awaitRunningClock(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the resolved PIN 2A3B4C5D, not the typed hiker7, as a one-element
        // list.
        assertEquals(Arrays.asList("2A3B4C5D"), shadowOf(activity).getResultIntent().getStringArrayListExtra("com.norvanor.selectedcontactspins"));
    }

    /** A custom PIN whose lookup answers two seconds after the tap still comes back as the PIN the core resolves it to. */
    @Test
    public void customPinAnsweredLateReturnsTheResolvedPin() throws Exception {
        CoreConnection.connectSignedIn();
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/2a3b4c5d")
                .put("pins", new JSONArray().put("2A3B4C5D")).put("vanityPin", "HIKER7").put("displayName", "Rina"));
        StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        activity.searchView.setQuery("hiker7", false);
        View pinRow = activity.findViewById(R.id.start_chat_by_pin);
        pinRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The clock moves two seconds after the tap, and the lookup's answer is still expected to
        // give the resolved PIN.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        CoreConnection.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("2A3B4C5D"), shadowOf(activity).getResultIntent().getStringArrayListExtra("com.norvanor.selectedcontactspins"));
    }

    /** A custom PIN tapped and then edited into plain words before its lookup answers returns nothing. */
    @Test
    public void textEditedDuringTheLookupIsNotReturnedAsAPin() throws Exception {
        CoreConnection.connectSignedIn();
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/2a3b4c5d")
                .put("pins", new JSONArray().put("2A3B4C5D")).put("vanityPin", "HIKER7").put("displayName", "Rina"));
        StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        activity.searchView.setQuery("hiker7", false);
        View pinRow = activity.findViewById(R.id.start_chat_by_pin);
        pinRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The query changes after the tap but before the lookup has answered.
        activity.searchView.setQuery("rina from the hiking club", false);

        // Running the main looper through two simulated seconds gives the lookup time to answer,
        // and the screen must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
    }

    /** The list row (a direct child of the list) holding a text view with the given text. */
    static View rowWithText(View list, String text) {
        // Only direct children are searched, and the first matching row is returned.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // holdsText from PrivateConversationActivityTest decides, for each row, whether it
            // holds the text.
            if (PrivateConversationActivityTest.holdsText(group.getChildAt(i), text)) {
                return group.getChildAt(i);
            }
        }
        // null means no row matches yet, which keeps the await calls above waiting.
        return null;
    }
}
