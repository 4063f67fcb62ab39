/*
 * Seeds the core with one subscribed channel and one post on it, then opens the subscribed-channel
 * screen for that channel's URI. It checks the post list and the action bar's channel name. Both
 * records go in through coreAdds before the screen is built. The test then waits for the list's
 * adapter to fill, since the post may reach it only after setup.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/** A joined channel, opened as ChannelUtil opens a subscribed channel, shows its name and its posts from the core. */
@RunWith(RobolectricTestRunner.class)
public class ViewSubscribedChannelActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheChannelsPosts() throws Exception {
        CoreConnection.connect();
        String uri = "bbmpim://channel/ex/C55500011";
        // The channel record carries the flags of a joined channel: subscribed, membership and
        // access state are all true.
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", uri).put("pin", "C55500011")
                .put("name", "Harbour Ferries").put("ownerUri", "bbmpim://user/id/4401").put("subscribed", true)
                .put("membership", true).put("accessState", true).put("commentsEnabled", true));
        // The post is added under the channel's URI, both as the second argument and in its
        // channelUri field, so it belongs to the channel the screen opens.
        CoreConnection.coreAdds("channelPost", uri, new JSONObject().put("id", "0000000001").put("channelUri", uri)
                .put("title", "Storm warning").put("body", "No sailings after noon").put("timestamp", "1700000000")
                .put("images", new JSONArray()).put("likeCount", "0").put("commentCount", "0"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSubscribedChannelActivity.class);
        // The screen is given its channel by this extra, which must equal the seeded channel's
        // URI.
        intent.putExtra("bbm_channel_uri", uri);
        intent.setFlags(0x14000000);
        ViewSubscribedChannelActivity activity = Robolectric.buildActivity(ViewSubscribedChannelActivity.class, intent).setup().get();
        ListView posts = (ListView) activity.findViewById(R.id.channel_post_list);
        // Waits for an adapter holding exactly the one seeded post; right after setup the adapter
        // may still be null.
        CoreConnection.await(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);

        assertEquals(1, posts.getAdapter().getCount());
        // getView builds the row straight from the adapter, so no layout pass is needed to read
        // its texts.
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("Storm warning", ((TextView) row.findViewById(R.id.channel_post_title)).getText().toString());
        assertEquals("No sailings after noon", ((TextView) row.findViewById(R.id.channel_post_body)).getText().toString());
        assertEquals("Harbour Ferries", ((TextView) activity.findViewById(R.id.actionbar_channel_name)).getText().toString());
    }
}
