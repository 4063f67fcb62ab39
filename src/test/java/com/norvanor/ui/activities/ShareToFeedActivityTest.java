/*
 * Checks sharing a partner app's message to the feed. The core first learns of a registered
 * partner app; the share screen then shows that app's name and the message in quotes. The done
 * button finishes the screen and posts the quoted text as a personal message update. The recent
 * updates list is taken before the screen opens, so the new post can be counted on it.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.FeedMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a partner app's message to the feed, opened as an open-in link's "shareToFeed" opens it, posts the quoted message as the user's update. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFeedActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void sendPostsTheMessageToTheFeed() throws Exception {
        CoreConnection.connect();
        // coreAdds puts a registered partnerApp element into the core, keyed by the same appId,
        // fitness-7, that the intent passes below.
        CoreConnection.coreAdds("partnerApp", null, new JSONObject().put("appId", "fitness-7").put("displayName", "Trail Run").put("isRegistered", true));
        // The list is taken before the share and starts empty, so the post becomes its first and
        // only element.
        ObservableList<FeedMessage> updates = Alaskaki.getDataModel().observeRecentUpdate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareToFeedActivity.class);
        intent.putExtra("message", "Ran 10 km today");
        intent.putExtra("appId", "fitness-7");
        ShareToFeedActivity activity = Robolectric.buildActivity(ShareToFeedActivity.class, intent).setup().get();
        TextView partnerName = (TextView) activity.findViewById(R.id.partner_app_name);
        CoreConnection.await(() -> "Trail Run".equals(partnerName.getText().toString()));
        // The screen wraps the message in double quotes, so Ran 10 km today is shown as "Ran 10 km
        // today", and that quoted text is what gets posted.
        assertEquals("\"Ran 10 km today\"", ((TextView) activity.findViewById(R.id.share_text)).getText().toString());

        activity.findViewById(R.id.toolbar_done_button).performClick();

        // The screen finishes right on the click, but the post reaches the list only through the
        // core, so the test waits for it below.
        assertTrue(activity.isFinishing());
        CoreConnection.await(() -> updates.size() == 1);
        assertEquals(FeedMessage.ContentType.PersonalMessage, updates.get(0).contentType);
        assertEquals("\"Ran 10 km today\"", updates.get(0).text);
    }
}
