/*
 * Creates one channel for the local user and opens the picker with the post extras a repost
 * carries. It then checks that the list shows that channel and that tapping it finishes the screen
 * with RESULT_FIRST_USER, with the channel's URI under "picked channel" and the post ID carried
 * through.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel picker, opened to repost a post, lists the local user's channels and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPickerActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheUsersChannelsAndReturnsThePickedOne() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");

        // The intent ChannelUtil.openChannelPicker builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPickerActivity.class);
        // Title, content, image path and post ID describe the post being reposted, but only postID
        // is checked in the result.
        intent.putExtra("title", "Bridge closed");
        intent.putExtra("content", "The north bridge is closed today");
        intent.putExtra("imagePath", "");
        intent.putExtra("postID", "0000000007");
        ChannelPickerActivity activity = Robolectric.buildActivity(ChannelPickerActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.channel_picker_list);
        // The list fills from the core, so the test waits for the single channel to appear.
        CoreConnection.await(() -> list.getAdapter().getCount() == 1);

        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row outside any layout, so its title can be read and the same view
        // handed to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Trail news", ((TextView) row.findViewById(R.id.channel_picker_item_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(channelUri, shadowOf(activity).getResultIntent().getStringExtra("picked channel"));
        // The postID given in the intent comes back unchanged, which lets the caller match the
        // picked channel to its post.
        assertEquals("0000000007", shadowOf(activity).getResultIntent().getStringExtra("postID"));
    }
}
