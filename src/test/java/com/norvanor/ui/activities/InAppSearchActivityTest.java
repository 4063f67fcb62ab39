/*
 * Adds one visible conversation to the core, sends two text messages into it, then opens the
 * in-app search. It types a query that matches only the second message. The result is checked
 * twice: in the activity's messagesLoader items, and as text anywhere in the window's view tree.
 * The search view is read by reflection from the activity's searchView field, and findText walks
 * the views recursively.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.BbmdsModel;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Typing in the in-app search finds a chat's message by its text and lists it among the results. */
@RunWith(RobolectricTestRunner.class)
public class InAppSearchActivityTest {
    /**
     * The single conversation that both messages go into and that the search covers.
     */
    private static final String CONVERSATION = "bbmpim://conversation/found1";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void queryListsTheMatchingMessage() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // Creates the chat with no messages yet, so the two sends below are its only content.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION).put("visible", true)
                .put("participants", new JSONArray().put("bbmpim://user/id/2a3b")).put("numMessages", "0").put("timestamp", 1000));
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("the keys are under the mat", Collections.singletonList(CONVERSATION)));
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("train leaves at nine", Collections.singletonList(CONVERSATION)));
        // Waits until the conversation's last message id is 2, the second of the two sends, so the
        // search runs over both messages.
        CoreConnection.await(() -> model.getConversation(CONVERSATION).lastMessageId == 2);

        // As the chat list's search menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppSearchActivity.class);
        InAppSearchActivity activity = Robolectric.buildActivity(InAppSearchActivity.class, intent).setup().get();
        // The field can still be null right after setup, so the test polls until it is set before
        // reading it.
        CoreConnection.await(() -> ReflectionHelpers.getField(activity, "searchView") != null);
        SearchView searchView = ReflectionHelpers.getField(activity, "searchView");
        // Passing true submits the query as well as setting its text; "train" appears only in the
        // second message, so exactly one result is expected.
        searchView.setQuery("train", true);

        CoreConnection.await(() -> activity.messagesLoader.getItems().size() == 1);
        assertEquals(1, activity.messagesLoader.getItems().size());
        View root = activity.getWindow().getDecorView();
        CoreConnection.await(() -> findText(root, "train leaves at nine"));
        assertTrue(findText(root, "train leaves at nine"));
    }

    /**
     * Depth-first search for a TextView whose text contains the string; it stops at the first
     * match and returns false when no view matches.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
