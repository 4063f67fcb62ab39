/*
 * Seeds the core with directory users and opens the search screen as sharing does, with text and
 * mode extras. It then steps the main looper one second so that the search which runs after a
 * pause in typing can start, and polls the adapter of the results list. The first test checks the
 * count line and the single matching name. The second taps a result and waits for the dialog the
 * screen shows.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.util.ContactItem;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The directory search, opened from sharing with the text typed there, lists the directory's matching people. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactSearchActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void searchTextListsTheMatchingDirectoryUsers() throws Exception {
        CoreConnection.connect();
        // Two users are added; "mir" matches "Mira Holt" but not "Ines", so exactly one result is
        // expected.
        CoreConnection.coreAdds("user", null,
                new JSONObject().put("uri", "bbmpim://user/id/2a3b").put("displayName", "Mira Holt").put("regId", 42).put("pins", new JSONArray().put("2A3B4C5D")),
                new JSONObject().put("uri", "bbmpim://user/id/77a1").put("displayName", "Ines").put("regId", 43).put("pins", new JSONArray().put("77A177A1")));

        // As ShareWithContactFragment builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseContactSearchActivity.class);
        intent.putExtra("search_text", "mir");
        // The mode travels as the string form of the enum constant.
        intent.putExtra("search_mode", EnterpriseContactSearchActivity.SearchMode.CLOUD_DS_SEARCH.toString());
        // Non-activated users are excluded here; the second test leaves this extra unset.
        intent.putExtra("include_non_activated_users", false);
        EnterpriseContactSearchActivity activity = Robolectric.buildActivity(EnterpriseContactSearchActivity.class, intent).setup().get();

        TextView count = activity.findViewById(R.id.search_results_number_of_matches);
        ListView results = activity.findViewById(R.id.search_results_listView);
        // The search field, filled with the text, searches again once typing has paused a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The adapter may not be set yet while the search runs, so it is checked for null before
        // its count is read.
        CoreConnection.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals("Search number of results 1", count.getText().toString());
        assertEquals("Mira Holt", ((ContactItem) results.getAdapter().getItem(0)).getName());
    }

    /** A directory user picked to chat with is looked up by regId; one with no PIN gets the screen's can't-chat message. */
    @Test
    public void pickedUserWithoutPinIsLookedUpAndRefused() throws Exception {
        CoreConnection.connect();
        // This user has a regId but no pins entry, and the refusal depends on that.
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/reed").put("displayName", "Tomas Reed").put("regId", 44));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseContactSearchActivity.class);
        intent.putExtra("search_text", "reed");
        intent.putExtra("search_mode", EnterpriseContactSearchActivity.SearchMode.CLOUD_DS_SEARCH.toString());
        EnterpriseContactSearchActivity activity = Robolectric.buildActivity(EnterpriseContactSearchActivity.class, intent).setup().get();
        ListView results = activity.findViewById(R.id.search_results_listView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CoreConnection.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);

        GroupScreens.shownTexts(activity.getWindow().getDecorView());
        View row = results.getChildAt(0);
        // The row is the list's first child, which exists because the results were awaited above.
        results.performItemClick(row, 0, 0);
        // The dialog appears only after the core has answered the lookup, so the test waits for it
        // instead of checking right after the click.
        CoreConnection.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message is read from the platform's message view and compared with the
        // screen's can't-chat string.
        assertEquals(activity.getString(R.string.cloud_directory_contact_chat_failed), message.getText().toString());
    }
}
