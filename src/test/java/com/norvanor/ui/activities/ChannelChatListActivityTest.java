package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An owned channel's chats, opened as the channel lobby's chats pane opens them, show the newest chat with its last message and the count. */
@RunWith(RobolectricTestRunner.class)
public class ChannelChatListActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheNewestChannelChat() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        String ann = "bbmpim://user/id/aaaa1111";
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", ann).put("displayName", "Ann"));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", "bbmpim://conversation/ch1")
                .put("participants", new JSONArray().put(ann)).put("isChannel", true).put("channelUri", channelUri)
                .put("numMessages", "1").put("lastMessageId", 1).put("timestamp", "1700000000"));
        CoreConnection.coreAdds("message", "bbmpim://conversation/ch1", new JSONObject().put("conv", "ch1").put("id", "1").put("type", "Text")
                .put("message", "Is the north trail open?").put("senderUri", ann).put("incoming", true).put("status", "Delivered"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelChatListActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelChatListActivity activity = Robolectric.buildActivity(ChannelChatListActivity.class, intent).setup().get();
        CoreConnection.await(() -> "Is the north trail open?".equals(text(activity, R.id.channel_chat_last_content)));

        assertEquals("Ann", text(activity, R.id.channel_chat_last_title));
        assertEquals(String.format(activity.getString(R.string.channel_chats_caption_with_count), 1), text(activity, R.id.channel_bottom_caption));
    }

    private static String text(ChannelChatListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
