package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.MainActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chats tab lists the conversations the core holds, with their last message and unread state, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void chatWithUnreadMessagesIsListedWithItsLastMessageAndOpensOnClick() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/chatlist1";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "C0FFEE01")));
        model.sendRequest(ApiClient.Requests.textMessage("lunch at noon?", Collections.singletonList(conv)));
        // The stand-in core has no peers to send an incoming message, so the unread count the core
        // would report for one is put in through the app's own list change request.
        model.sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(
                new JSONObject().put("conversationUri", conv).put("numUnreadMessages", "2")), "conversation"));
        CoreConnection.await(() -> model.getConversation(conv).numUnreadMessages == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.getMainFragment().selectTab(0);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatTabsFragment);
        ChatTabsFragment tabs = (ChatTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = tabs.adapter.getItem(0).getView().findViewById(R.id.chatslist);
        CoreConnection.await(() -> list.getAdapter().getCount() > 1);

        // Position 0 is the messages tab's header; the chat row follows it.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("lunch at noon?", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        TextView title = row.findViewById(R.id.chat_title);
        assertEquals("C0FFEE01", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());

        // A screen the main screen's setup listener opened meanwhile (this account has no sign-in) is passed over.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(conv, opened.getStringExtra("conversation_uri"));
    }
}
