package com.norvanor.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.activities.ConversationActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Text another app shares (a SEND intent with EXTRA_TEXT) goes to the chat picked on the share
 * screen: the chat opens with the text in its input, and sending it puts it into the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTextToChatTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void sharedTextGoesIntoThePickedChat() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The input panel keeps the keyboard height it last saw in a static; a fresh process has none.
        ReflectionHelpers.setStaticField(EmoticonInputPanel.class, "cachedPanelHeight", 0);
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/share1";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "5A4E0001")));
        // The chats page lists the chats with a message in them, as the chat list does.
        model.sendRequest(ApiClient.Requests.textMessage("hello", Collections.singletonList(conv)));
        CoreConnection.await(() -> "hello".equals(model.getMessage("share1", 1).message));

        // What another app sends: Android's share action with the text under EXTRA_TEXT.
        SingleEntryShareActivity share = shareText();
        RecyclerView chats = (RecyclerView) share.findViewById(R.id.conversations_list);
        assertEquals(1, chats.getChildCount());
        chats.getChildAt(0).performClick();

        Intent opened = shadowOf(share).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(conv, opened.getStringExtra("conversation_uri"));
        assertTrue(share.isFinishing());

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, opened).setup().get();
        // The chat's own input, in its input panel (the message bubbles above carry the same id).
        View panel = chat.findViewById(R.id.emoticon_input_panel);
        TextView input = (TextView) panel.findViewById(R.id.message_input_text);
        assertEquals("See you at eight", input.getText().toString());
        panel.findViewById(R.id.send_button).performClick();
        CoreConnection.await(() -> "See you at eight".equals(model.getMessage("share1", 2).message));
        assertEquals("See you at eight", model.getMessage("share1", 2).message);
        assertEquals(false, model.getMessage("share1", 2).incoming);
    }

    @Test
    public void theChatsPageShowsAContactInviteWithItsSendersName() throws Exception {
        CoreConnection.connect();
        String peer = "bbmpim://user/id/2a3b4c5d";
        String conv = "bbmpim://conversation/share2";
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", peer).put("displayName", "Mira"));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", conv)
                .put("participants", new JSONArray().put(peer)).put("numMessages", "1").put("numUnreadMessages", "1").put("lastMessageId", 1));
        CoreConnection.coreAdds("message", conv, new JSONObject().put("conv", "share2").put("id", "1").put("type", "ContactInvite")
                .put("message", "").put("senderUri", peer).put("incoming", true).put("status", "Delivered")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));

        SingleEntryShareActivity share = shareText();
        RecyclerView chats = (RecyclerView) share.findViewById(R.id.conversations_list);
        // The sender's name is rendered, not shown as the markup that colours it.
        assertEquals(share.getString(R.string.phone_contact_reinvite_message, "Mira", share.getString(R.string.phone_contact_add)),
                ((TextView) chats.getChildAt(0).findViewById(R.id.chat_message)).getText().toString());
    }

    /** Opens the share screen as Android's share action from another app does, and waits for its one chat row. */
    private static SingleEntryShareActivity shareText() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SingleEntryShareActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "See you at eight");
        SingleEntryShareActivity share = Robolectric.buildActivity(SingleEntryShareActivity.class, send).setup().get();
        RecyclerView chats = (RecyclerView) share.findViewById(R.id.conversations_list);
        CoreConnection.await(() -> {
            chats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            chats.layout(0, 0, 1080, 1920);
            return chats.getChildCount() == 1;
        });
        return share;
    }
}
