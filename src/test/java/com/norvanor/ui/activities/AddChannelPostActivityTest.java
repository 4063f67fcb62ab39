package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.Message3;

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
        ObservableList<Message3> pending = Alaskaki.getDataModel().observePendingPost();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChannelPostActivity.class);
        intent.putExtra("channelURI", channelUri);
        AddChannelPostActivity activity = Robolectric.buildActivity(AddChannelPostActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.channel_add_post_title)).setText("Bridge closed");
        ((EditText) activity.findViewById(R.id.channel_add_post_message)).setText("Take the east path this week.\n");
        assertTrue(activity.findViewById(R.id.toolbar_done_button).isEnabled());
        activity.findViewById(R.id.toolbar_done_button).performClick();

        assertTrue(activity.isFinishing());
        CoreConnection.await(() -> pending.size() == 1);
        assertEquals(channelUri, pending.get(0).channelUri);
        assertEquals("Bridge closed", pending.get(0).title);
        assertEquals("Take the east path this week.", pending.get(0).content);
    }
}
