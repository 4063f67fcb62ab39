/*
 * Seeds the chat model's channel list through CoreConnection.coreAdds, then opens
 * SearchResultsChannelsActivity with a "searchId" query, as the channels screen's search would.
 * The first test expects two of three seeded channels for "ferr", with "Night Ferry Times" in the
 * second row, and a count header using the plural string for 2. The second test takes the screen
 * through pause and resume, then adds a channel and a searchedChannel row under the query. It
 * checks that the late result appears and the list holds two rows.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;

/** The channel search, opened with the query typed on the channels screen, lists the channels whose name holds it. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsChannelsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * The uri ends with the pin, and the description is derived from the name: "Mountain Rail"
     * gets "Mountain Rail news". Every channel is a membership channel with the same owner uri.
     */
    private static JSONObject channel(String pin, String name) throws Exception {
        return new JSONObject().put("uri", "bbmpim://channel/ex/" + pin).put("pin", pin).put("name", name)
                .put("description", name + " news").put("membership", true).put("ownerUri", "bbmpim://user/id/4401");
    }

    @Test
    public void listsTheChannelsFound() throws Exception {
        CoreConnection.connect();
        // Three channels are seeded before the screen opens; only the two with ferry names are
        // expected back.
        CoreConnection.coreAdds("channel", null, channel("C10000001", "Harbour Ferries"), channel("C10000002", "Mountain Rail"),
                channel("C10000003", "Night Ferry Times"));

        // The intent ChannelsMainActivity's search view builds on submit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsChannelsActivity.class);
        // "searchId" carries the query text itself.
        intent.putExtra("searchId", "ferr");
        SearchResultsChannelsActivity activity = Robolectric.buildActivity(SearchResultsChannelsActivity.class, intent).setup().get();
        ListView results = (ListView) activity.findViewById(R.id.search_results_listView);
        // The adapter can still be null when the wait starts, so it is checked before its count is
        // read.
        CoreConnection.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);

        assertEquals(2, results.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for position 1, so the row's title
        // can be read without scrolling the list.
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("Night Ferry Times", ((TextView) row.findViewById(R.id.search_results_title)).getText().toString());
        // getQuantityString picks the plural form for a count of 2 and formats it with the string
        // "2", matching how the screen fills the header.
        assertEquals(activity.getResources().getQuantityString(R.plurals.search_number_of_results, 2, "2"),
                ((TextView) activity.findViewById(R.id.search_results_number_of_matches)).getText().toString());
    }

    @Test
    public void listsAResultThatArrivesAfterTheScreenComesBack() throws Exception {
        CoreConnection.connect();
        CoreConnection.coreAdds("channel", null, channel("C10000001", "Harbour Ferries"), channel("C10000002", "Mountain Rail"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsChannelsActivity.class);
        intent.putExtra("searchId", "ferr");
        ActivityController<SearchResultsChannelsActivity> controller = Robolectric.buildActivity(SearchResultsChannelsActivity.class, intent).setup();
        ListView results = (ListView) controller.get().findViewById(R.id.search_results_listView);
        // The first result must be on screen before the pause, so the late result below arrives to
        // a screen that has already listed results.
        CoreConnection.await(() -> GroupScreens.shownTexts(results).contains("Harbour Ferries"));

        // The user leaves the results and comes back; then the core lists one more result.
        controller.pause().resume();
        // The channel is added before the searchedChannel row so the row's channelUri names a
        // channel the model already holds.
        CoreConnection.coreAdds("channel", null, channel("C10000003", "Night Ferry Times"));
        // Passing the query "ferr" as the second argument files the row under that search.
        CoreConnection.coreAdds("searchedChannel", "ferr", new JSONObject().put("id", "0000000099").put("channelUri", "bbmpim://channel/ex/C10000003"));
        CoreConnection.awaitRunningClock(() -> GroupScreens.shownTexts(results).contains("Night Ferry Times"));

        // The list holds two rows once the late result shows.
        assertEquals(2, results.getAdapter().getCount());
    }
}
