/*
 * Adds a contact, one own recent update and one like to the core's lists through list-add
 * requests. It then opens the likes screen and polls its RecyclerView until the single row shows
 * the formatted text. Tapping the row must start the contact-detail screen with the likers' URIs.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feeds likes screen, opened as the updates tab's menu opens it, lists the user's status a
 * contact liked (the core's feedLike and recentUpdate lists), and a tap on it lists who liked it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsLikesTest {
    /**
     * The contact's URI, used both for the user entry and as the liker in the like entry.
     */
    private static final String MIRA = "bbmpim://user/id/4b1c2d3e";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Wraps one element in a single-item list-add request of the given list type and sends it
     * through the data model.
     */
    private static void add(String type, JSONObject element) {
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(element), type));
    }

    @Test
    public void aLikedStatusIsListedWithWhoLikedIt() throws Exception {
        CoreConnection.connect();
        // Seconds since the epoch, as a string: 1700000000123 ms becomes "1700000000".
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        add("user", new JSONObject().put("uri", MIRA).put("displayName", "Mira").put("pins", new JSONArray().put("4B1C2D3E")));
        // The update belongs to the local user, with a like count of 1 to match the single like
        // below.
        add("recentUpdate", new JSONObject().put("id", "ru1").put("userUri", Alaskaki.getDataModel().getLocalUri())
                .put("type", "PersonalMessage").put("text", "at the beach").put("likeCount", 1).put("timestamp", now));
        // The like's id joins the update id and the liker's URI with a bar, and recentUpdateId
        // links the like to ru1.
        add("feedLike", new JSONObject().put("id", "ru1|" + MIRA).put("recentUpdateId", "ru1").put("userUri", MIRA).put("timestamp", now));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedsLikesNotificationActivity.class);
        FeedsLikesNotificationActivity activity = Robolectric.buildActivity(FeedsLikesNotificationActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.liked_feeds_list);
        String expected = activity.getString(R.string.one_person_liked_item_content_status_text, "Mira", "at the beach");
        CoreConnection.await(() -> {
            // A RecyclerView adds rows only during layout, and nothing lays it out in the test.
            // Each poll therefore measures and lays it out at a fixed 1080 by 1920 before counting
            // children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1
                    && expected.equals(((TextView) list.getChildAt(0).findViewById(R.id.liked_feeds_content)).getText().toString());
        });
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(expected, ((TextView) row.findViewById(R.id.liked_feeds_content)).getText().toString());

        row.performClick();
        Intent likers = shadowOf(activity).getNextStartedActivity();
        assertNotNull(likers);
        assertEquals(FeedsLikesContactDetailActivity.class.getName(), likers.getComponent().getClassName());
        // The likers travel as a string array extra holding only Mira's URI.
        assertArrayEquals(new String[]{MIRA}, likers.getStringArrayExtra("bbm.com.feedLikeUserList"));
    }
}
