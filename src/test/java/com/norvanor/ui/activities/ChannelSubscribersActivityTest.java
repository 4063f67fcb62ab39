/*
 * The test makes a channel and gives the core one subscriber record keyed by the channel uri. It
 * opens the subscribers screen with that uri and waits until the list's adapter holds one row. It
 * then builds that row and reads the name it shows.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's subscribers, opened from the stats screen's subscribers row, list the channel's subscribers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSubscribersActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheChannelsSubscribers() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        // A subscriber as the channels service lists it for the channel's owner.
        CoreConnection.coreAdds("searchedChannelSubscriber", channelUri, new JSONObject().put("id", "1")
                .put("userUri", "bbmpim://user/id/4b1c2d3e").put("displayName", "Mira").put("avatarState", true));

        // The intent ChannelStatsActivity's subscribers row builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSubscribersActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelSubscribersActivity activity = Robolectric.buildActivity(ChannelSubscribersActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.channel_subscribers_listview);
        // Waits for exactly one row, the single subscriber added above.
        CoreConnection.await(() -> list.getAdapter().getCount() == 1);

        // Asks the adapter for row 0 with no view to reuse, so it builds a fresh row view whether
        // or not the row is on screen.
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the subscriber's displayName.
        assertEquals("Mira", ((TextView) row.findViewById(R.id.subscriber_name)).getText().toString());
    }
}
