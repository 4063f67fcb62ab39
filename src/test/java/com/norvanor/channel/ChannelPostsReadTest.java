/*
 * Creates an owned channel with a data model request and adds a text post as the add-post screen
 * does. It then opens the owned-channel lobby and follows its posts area to the post list,
 * checking the post's title and body on both screens. The lobby is polled while the main looper's
 * clock is advanced, and the list is polled until its adapter has rows.
 */
package com.norvanor.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.activities.OwnedChannelLobbyActivity;
import com.norvanor.ui.activities.ViewOwnedChannelActivity;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A text post the owner writes reaches the core as a pending post, is published into the
 * channel's post list, and the lobby the app opens for an owned channel shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPostsReadTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void ownersTextPostShowsInTheChannelLobby() {
        Alaskaki app = CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The arguments go in the order channelCreate takes them; only the name appears again in
        // this test.
        model.sendRequest(BbmdsModel.DefaultModel.channelCreate("4", true, true, "Harbour Walks", "", false, true, false));
        String uri = "bbmpim://channel/ex/C00000001";
        // The post is added only after the channel exists in the core.
        CoreConnection.await(() -> model.getChannel(uri).exists == TriState.YES);

        // As the add-post screen's post button sends it.
        ChannelUtil.addChannelPost("Low tide", "Meet at the pier at six\n\n", null, uri, null);

        Intent open = new Intent(app, OwnedChannelLobbyActivity.class).putExtra("bbm_channel_uri", uri).setFlags(0x14000000);
        OwnedChannelLobbyActivity lobby = Robolectric.buildActivity(OwnedChannelLobbyActivity.class, open).setup().get();
        TextView content = lobby.findViewById(R.id.channel_post_last_content);
        // The pane redraws a second after its post list changes.
        CoreConnection.await(() -> {
            // Each round moves the main looper's clock on by one second, so a redraw delayed that
            // long gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return content.getText().length() > 0;
        });
        // The body was sent with two trailing newlines; the pane shows it without them.
        assertEquals("Meet at the pier at six", content.getText().toString());
        assertEquals("Low tide", ((TextView) lobby.findViewById(R.id.channel_post_last_title)).getText().toString());

        lobby.findViewById(R.id.channel_posts_area).performClick();
        // Under Robolectric the click only records the intent, so the test builds the next
        // activity from it.
        Intent posts = shadowOf(lobby).getNextStartedActivity();
        assertEquals(ViewOwnedChannelActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(uri, posts.getStringExtra("bbm_channel_uri"));

        ViewOwnedChannelActivity list = Robolectric.buildActivity(ViewOwnedChannelActivity.class, posts).setup().get();
        ListView postList = list.findViewById(R.id.channel_post_list);
        // The adapter can be set before any rows arrive, so both are checked.
        CoreConnection.await(() -> postList.getAdapter() != null && postList.getAdapter().getCount() > 0);
        // A null convertView makes the adapter inflate a new row for position 0.
        View row = postList.getAdapter().getView(0, null, postList);
        assertEquals("Meet at the pier at six", ((TextView) row.findViewById(R.id.channel_post_body)).getText().toString());
    }
}

