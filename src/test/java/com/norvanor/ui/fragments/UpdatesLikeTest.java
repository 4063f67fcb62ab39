/*
 * Checks that a friend's status update shows in UpdatesAdapter and that a tap on its like button
 * marks it liked. A user and a recentUpdate for that user go straight into the data model's lists.
 * The adapter is built on the contactsUpdatesLoader of a fresh, never-attached UpdatesFragment and
 * resumed. Row 0 is read before and after the click, then the old row is rebound to show the new
 * state.
 */
package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.FeedMessage;
import com.norvanor.ui.adapters.UpdatesAdapter;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The updates list (UpdatesFragment's contacts loader in an UpdatesAdapter) shows a friend's status
 * (the core's recentUpdate list); a tap on its like button sends updateFeedLike and the row shows it
 * liked.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesLikeTest {
    /**
     * This uri links the user element to the update's userUri.
     */
    private static final String MIRA = "bbmpim://user/id/4b1c2d3e";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Wraps one element in a requestListAdd for the given list type, sent through the data model.
     */
    private static void add(String type, JSONObject element) {
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(element), type));
    }

    @Test
    public void aFriendsStatusIsShownAndItsLikeButtonLikesIt() throws Exception {
        CoreConnection.connect();
        // The user element gives the update's sender the display name Mira, which the row title
        // must show.
        add("user", new JSONObject().put("uri", MIRA).put("displayName", "Mira").put("pins", new JSONArray().put("4B1C2D3E")));
        // The timestamp is the current time in whole seconds, sent as a string.
        add("recentUpdate", new JSONObject().put("id", "ru7").put("userUri", MIRA).put("type", "PersonalMessage")
                .put("text", "at the beach").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdatesAdapter adapter = new UpdatesAdapter(new UpdatesFragment().contactsUpdatesLoader, activity, null, null, null,
                false, null, null, EventTracker.getInstance(activity));
        // Resumed before the wait, so the adapter is loading while its count is polled.
        adapter.resume();
        FrameLayout parent = new FrameLayout(activity);
        CoreConnection.await(() -> adapter.getCount() == 1);
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        assertEquals("Mira", ((TextView) row.findViewById(R.id.updates_feed_title)).getText().toString());
        View like = row.findViewById(R.id.updates_feed_like);
        assertEquals(View.VISIBLE, like.getVisibility());
        // Not selected at first, since the update starts unliked.
        assertFalse(like.isSelected());

        like.performClick();
        // The count and null checks guard the cast while the item is reloaded after the like.
        CoreConnection.await(() -> adapter.getCount() == 1 && adapter.getItem(0) != null
                && ((com.norvanor.bali.ui.feed.ContactFeedItem) adapter.getItem(0)).update.liked);
        FeedMessage update = ((com.norvanor.bali.ui.feed.ContactFeedItem) adapter.getItem(0)).update;
        assertTrue(update.liked);
        // One like takes the count to 1.
        assertEquals(1L, update.likeCount);
        // Passing the old row as convertView checks that a recycled view is rebound with the liked
        // state.
        View rebound = adapter.getView(0, row, parent);
        assertTrue(rebound.findViewById(R.id.updates_feed_like).isSelected());
    }
}
