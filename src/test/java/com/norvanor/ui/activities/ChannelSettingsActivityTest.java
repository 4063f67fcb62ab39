/*
 * Each test makes a channel, opens its settings screen with the channel uri in "bbm_channel_uri",
 * and waits until the allow-comments switch is checked. It takes that as the sign that the
 * channel's settings have reached the screen. The first test checks the switches as a channel from
 * ChannelScreens shows them. The other two flip one switch, press back, and wait until the change
 * appears on the data model's Channel. The second test first hides the channel's chat through a
 * list change request, and checks that alwaysAvailable survives the save.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.Channel;

import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's settings screen, opened as ChannelUtil.openChannelSettings opens it, shows the owner the channel's settings. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void ownerSeesTheChannelsSettings() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSettingsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelSettingsActivity activity = Robolectric.buildActivity(ChannelSettingsActivity.class, intent).setup().get();
        SwitchCompat comments = (SwitchCompat) activity.findViewById(R.id.allow_bbm_comments);
        // A new channel has comments on, so this switch turning checked shows the screen has been
        // filled from the channel.
        CoreConnection.await(comments::isChecked);

        // The owner section is visible because the local user made the channel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channel_owner_settings).getVisibility());
        assertTrue(comments.isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.allow_bbm_chats)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.searchable_channel)).isChecked());
        // Comment approval starts off for a channel made by connectAndCreateChannel.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.approve_bbm_comments)).isChecked());
    }

    @Test
    public void backWithChatHiddenKeepsTheChannelAlwaysAvailable() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        // The channel's chat is hidden, as the channels service may set it; its hours stay always available.
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(
                new JSONObject().put("uri", channelUri).put("chatSetting", "Hidden")), "channel"));
        // Waits until the data model holds chatSetting "Hidden", so the screen opened next reads
        // the hidden chat and not the earlier value.
        CoreConnection.await(() -> "Hidden".equals(Alaskaki.getDataModel().getChannel(channelUri).chatSetting));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSettingsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelSettingsActivity activity = Robolectric.buildActivity(ChannelSettingsActivity.class, intent).setup().get();
        SwitchCompat comments = (SwitchCompat) activity.findViewById(R.id.allow_bbm_comments);
        CoreConnection.await(comments::isChecked);

        // The owner turns comments off and goes back: only that change is sent.
        comments.performClick();
        // Pressing back sends the edited settings; the await below waits for the change to reach
        // the data model.
        activity.onBackPressed();
        // Waits until the channel in the data model shows comments off.
        CoreConnection.await(() -> !Alaskaki.getDataModel().getChannel(channelUri).commentsEnabled);
        Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
        assertFalse(channel.commentsEnabled);
        // alwaysAvailable must stay true even though the chat is hidden.
        assertTrue(channel.alwaysAvailable);
    }

    @Test
    public void backSendsTheApproveCommentsSwitch() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSettingsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelSettingsActivity activity = Robolectric.buildActivity(ChannelSettingsActivity.class, intent).setup().get();
        SwitchCompat comments = (SwitchCompat) activity.findViewById(R.id.allow_bbm_comments);
        CoreConnection.await(comments::isChecked);

        // The owner turns comment approval on and goes back: the channel keeps it.
        ((SwitchCompat) activity.findViewById(R.id.approve_bbm_comments)).performClick();
        // Back sends the change; the await waits for approveComments to turn true in the data
        // model.
        activity.onBackPressed();
        CoreConnection.await(() -> Alaskaki.getDataModel().getChannel(channelUri).approveComments);
        assertTrue(Alaskaki.getDataModel().getChannel(channelUri).approveComments);
    }
}
