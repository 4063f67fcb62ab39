/*
 * Creates a channel through the ChannelScreens helper, starts observing its posts, then fills in
 * and submits the add-post screen, whose intent carries only the channel's URI. The post reaches
 * the paged cursor after the click returns, so the cursor's first page is polled before the stored
 * fields are checked; tearDown closes the core connection.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.PageableCursor;
import com.norvanor.chat.ChannelPostData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-post screen, opened as the owned channel's lobby opens it, posts the written title and text to the channel. */
@RunWith(RobolectricTestRunner.class)
public class AddChannelPostActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void writtenPostIsAddedToTheChannel() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        // The cursor is opened before the post is sent and read only after it.
        PageableCursor<ChannelPostData> posts = Alaskaki.getDataModel().observeChannelPost(channelUri);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChannelPostActivity.class);
        intent.putExtra("channelURI", channelUri);
        AddChannelPostActivity activity = Robolectric.buildActivity(AddChannelPostActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.channel_add_post_title)).setText("Bridge closed");
        ((EditText) activity.findViewById(R.id.channel_add_post_message)).setText("Take the east path this week.\n");
        // With both the title and the message filled, the toolbar's done button is enabled.
        assertTrue(activity.findViewById(R.id.toolbar_done_button).isEnabled());
        activity.findViewById(R.id.toolbar_done_button).performClick();

        // The screen is already finishing right after the click, before the post shows up in the
        // cursor.
        assertTrue(activity.isFinishing());
        // The core publishes the owner's pending post into the channel's posts.
        CoreConnection.await(() -> posts.getRange(0, 1).size() == 1);
        ChannelPostData post = posts.getRange(0, 1).get(0);
        assertEquals(channelUri, post.channelUri);
        assertEquals("Bridge closed", post.title);
        // The stored body lacks the trailing newline typed into the message field, so the text is
        // trimmed on its way into the post.
        assertEquals("Take the east path this week.", post.body);
    }
}
