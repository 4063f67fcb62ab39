/*
 * Each test makes a channel through ChannelScreens and hands the core records for it with
 * CoreConnection.coreAdds. It then opens a screen with the channel uri as its only extra and waits
 * with CoreConnection.await until data shows before asserting. The first test reads the reports
 * grid through GroupScreens.shownTexts. The second reads two text views of the lobby's reports
 * pane. tearDown closes the connection after each test, so each test connects afresh.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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

/**
 * An owned channel's reports screen, opened from its lobby, lists a post the core holds as flagged;
 * the lobby's reports pane names the channel as the author of a flagged comment made as the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelReportsActivityTest {

    @After
    public void tearDown() {
        // Closes the core connection that connectAndCreateChannel opened in the test.
        CoreConnection.close();
    }

    @Test
    public void listsTheFlaggedPost() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        CoreConnection.coreAdds("post", null, new JSONObject().put("channelUri", channelUri).put("id", "0000000005")
                .put("accessState", true).put("title", "Closed trails").put("content", "The ridge trail is shut")
                .put("flagCount", 3).put("timePosted", "1700000000000"));
        // The flag uses the same channel uri and id "0000000005" as the post record above, which
        // ties the flag to that post.
        CoreConnection.coreAdds("flaggedChannelPost", channelUri, new JSONObject().put("channelUri", channelUri).put("id", "0000000005"));

        // The intent OwnedChannelLobbyActivity's reports pane builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelReportsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelReportsActivity activity = Robolectric.buildActivity(ChannelReportsActivity.class, intent).setup().get();
        View grid = activity.findViewById(R.id.reports_grid);
        // Waits until the post's body shows, so the checks below don't run against an empty grid.
        CoreConnection.await(() -> GroupScreens.shownTexts(grid).contains("The ridge trail is shut"));

        assertTrue(GroupScreens.shownTexts(grid).contains("The ridge trail is shut"));
        assertTrue(GroupScreens.shownTexts(grid).contains("Closed trails"));
        // "3" is the post's flagCount as given above.
        assertTrue(GroupScreens.shownTexts(grid).contains("3"));
    }

    @Test
    public void lobbyPaneNamesTheChannelForAFlaggedCommentMadeAsTheChannel() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        // The comment carries userName "Mo" but has fromChannel true, so the pane is expected to
        // show the channel's name, "Trail news", in place of "Mo".
        CoreConnection.coreAdds("comment", null, new JSONObject().put("channelUri", channelUri).put("postId", "0000000005")
                .put("id", "0000000009").put("message", "Shut until spring").put("fromChannel", true)
                .put("userName", "Mo").put("timestamp", "1700000000000"));
        // Keyed by the channel uri, and names the comment by the same postId and id as the record
        // above.
        CoreConnection.coreAdds("flaggedChannelPostComment", channelUri, new JSONObject().put("channelUri", channelUri)
                .put("postId", "0000000005").put("id", "0000000009"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnedChannelLobbyActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        OwnedChannelLobbyActivity lobby = Robolectric.buildActivity(OwnedChannelLobbyActivity.class, intent).setup().get();
        TextView content = lobby.findViewById(R.id.channel_report_pane_comment_post_content);
        // Waits until the comment's text fills the pane before asserting.
        CoreConnection.await(() -> content.getText().length() > 0);

        assertEquals("Shut until spring", content.getText().toString());
        // The author shown is the channel name, not the userName "Mo" the comment carries.
        assertEquals("Trail news", ((TextView) lobby.findViewById(R.id.channel_report_pane_comment_user_name)).getText().toString());
    }
}
