package com.norvanor.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An owned channel's reports screen, opened from its lobby, lists a post the core holds as flagged. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReportsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheFlaggedPost() throws Exception {
        String channelUri = ChannelScreens.connectAndCreateChannel("Trail news");
        CoreConnection.coreAdds("post", null, new JSONObject().put("channelUri", channelUri).put("id", "0000000005")
                .put("accessState", true).put("title", "Closed trails").put("content", "The ridge trail is shut")
                .put("flagCount", 3).put("timePosted", "1700000000000"));
        CoreConnection.coreAdds("flaggedChannelPost", channelUri, new JSONObject().put("channelUri", channelUri).put("id", "0000000005"));

        // The intent OwnedChannelLobbyActivity's reports pane builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelReportsActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        ChannelReportsActivity activity = Robolectric.buildActivity(ChannelReportsActivity.class, intent).setup().get();
        View grid = activity.findViewById(R.id.reports_grid);
        CoreConnection.await(() -> GroupScreens.shownTexts(grid).contains("The ridge trail is shut"));

        assertTrue(GroupScreens.shownTexts(grid).contains("The ridge trail is shut"));
        assertTrue(GroupScreens.shownTexts(grid).contains("Closed trails"));
        assertTrue(GroupScreens.shownTexts(grid).contains("3"));
    }
}
