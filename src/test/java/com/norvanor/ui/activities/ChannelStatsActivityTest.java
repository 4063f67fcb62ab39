package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A channel's stats screen, opened as the owned channel's lobby opens it, shows the channel's
 * counts once the core has answered for them (none yet for a new channel), and its subscribers
 * row opens the subscribers screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelStatsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheCountsAndOpensTheSubscribers() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelStatsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelStatsActivity activity = Robolectric.buildActivity(ChannelStatsActivity.class, intent).setup().get();
        CoreConnection.await(() -> activity.findViewById(R.id.channel_stats_number_of_posts) != null);

        assertEquals("0", ((TextView) activity.findViewById(R.id.channel_stats_number_of_posts)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.channel_stats_number_of_subscribers)).getText().toString());
        activity.findViewById(R.id.channel_stats_subscribers_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelSubscribersActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(channelUri, started.getStringExtra("bbm_channel_uri"));
    }
}
