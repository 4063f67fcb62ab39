/*
 * Creates an owned channel with ChannelScreens, then gives the core a subscriber user and one
 * channel conversation that lists that subscriber as its participant. The chats screen, opened
 * with the channel URI, should show the subscriber's display name as its last-chat title, the
 * channel name in its action bar and a count of one chat in its bottom caption.
 */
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

/** An owned channel's chats screen, opened from its lobby, counts the channel's chats and names the newest one's subscriber. */
@RunWith(RobolectricTestRunner.class)
public class ChannelChatListActivityTest {
    /**
     * The user entry and the conversation's participants both use this URI, and that shared URI is
     * how the chat gets linked to the display name.
     */
    private static final String SUBSCRIBER = "bbmpim://user/id/7c1d2e3f";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheChannelsChats() throws Exception {
        // Connects to the core and creates the channel, returning its URI, so this test makes no
        // separate connect call.
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", SUBSCRIBER).put("displayName", "Mara Lind"));
        // isChannel and channelUri tie the conversation to this channel, and numMessages and
        // timestamp are passed as strings.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", "bbmpim://conversation/ch1")
                .put("isChannel", true).put("channelUri", channelUri).put("participants", new JSONArray().put(SUBSCRIBER))
                .put("numMessages", "0").put("timestamp", "1700000000"));

        // The intent OwnedChannelLobbyActivity's chats pane builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelChatListActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelChatListActivity activity = Robolectric.buildActivity(ChannelChatListActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.channel_chat_last_title);
        CoreConnection.await(() -> "Mara Lind".equals(title.getText().toString()));

        assertEquals("Mara Lind", title.getText().toString());
        TextView channelName = (TextView) activity.findViewById(R.id.actionbar_channel_name);
        // The channel name loads separately from the chat title, so it gets its own wait before
        // the caption is checked.
        CoreConnection.await(() -> "Trail news".equals(channelName.getText().toString()));
        // The caption is checked as the literal "1 chats", with no singular form for a single
        // chat.
        assertEquals("1 chats",
                ((TextView) activity.findViewById(R.id.channel_bottom_caption)).getText().toString());
    }
}
