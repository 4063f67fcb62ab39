package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.ChatConversation;
import com.norvanor.util.TriState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start group chat screen starts a named chat with the contacts tapped in its list. */
@RunWith(RobolectricTestRunner.class)
public class StartGroupChatActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void tappedContactsAndANameStartAGroupChat() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("7E57C0DE").displayName("Rina"));
        String contactUri = "bbmpim://user/id/7e57c0de";
        CoreConnection.await(() -> Alaskaki.getDataModel().getUser(contactUri).contact);

        // The intent MainActivity opens when the start chat picker answers "start group chat".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class);
        StartGroupChatActivity activity = Robolectric.buildActivity(StartGroupChatActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.start_group_chat_target_list);
        CoreConnection.await(() -> StartChatActivityTest.rowWithText(list, "Rina") != null);
        tap(list, StartChatActivityTest.rowWithText(list, "Rina"));
        ((CheckBox) activity.findViewById(R.id.start_group_chat_create_checkbox)).setChecked(false);
        ((EditText) activity.findViewById(R.id.start_group_chat_create_edit_text)).setText("Trip plans");
        shadowOf(activity).clickMenuItem(R.id.menu_start_group_chat);

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        String conversationUri = chat.getStringExtra("conversation_uri");
        // The conversation is kept as read once it exists: the model holds what no one holds only weakly.
        ChatConversation[] conversation = new ChatConversation[1];
        CoreConnection.await(() -> (conversation[0] = Alaskaki.getDataModel().getConversation(conversationUri)).getExists() == TriState.YES);
        assertTrue(conversation[0].isConference);
        assertEquals("Trip plans", conversation[0].subject);
        assertTrue(activity.isFinishing());
    }

    /** A finger down and up on the row, as the list's gesture detector reads a tap. */
    private static void tap(View list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
