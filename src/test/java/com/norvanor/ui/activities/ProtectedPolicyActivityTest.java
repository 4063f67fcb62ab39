/*
 * Publishes a "policies" global to the core with coreAdds, opens ProtectedPolicyActivity and reads
 * every list row through rows, polling until the team chat row appears. The first test checks that
 * the team chat entry follows the "features turned on" heading. The second sets disableCopy as
 * well and checks that it gets no row. Each test connects the core and tearDown closes it.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The applied policies screen, opened from the profile's policies menu, lists the organisation's team chat policy as turned on. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedPolicyActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheOrganisationsTeamChatPolicy() throws Exception {
        CoreConnection.connect();
        // The policies value is a JSON object of flags; only teamChat is set here.
        CoreConnection.coreAdds("global", null, new JSONObject().put("name", "policies")
                .put("value", new JSONObject().put("teamChat", true)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectedPolicyActivity.class);
        ProtectedPolicyActivity activity = Robolectric.buildActivity(ProtectedPolicyActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.policy_listView);
        String teamChat = activity.getString(R.string.policy_team_chat);
        // The rows are built only after the global reaches the model, so the list is polled until
        // the team chat label is among them.
        CoreConnection.await(() -> rows(list).contains(teamChat));

        List<String> rows = rows(list);
        // The row list is the failure message, so a broken order prints every row.
        assertTrue(rows.toString(), rows.indexOf(activity.getString(R.string.features_turned_on)) < rows.indexOf(teamChat));
    }

    /** A user without protection sees the applied policies of the narrower set: copying turned off by the organisation is left out. */
    @Test
    public void leavesOutPoliciesBeyondTheAppliedSetForAnUnprotectedUser() throws Exception {
        CoreConnection.connect();
        // Both flags are on, yet only teamChat is expected to get a row on this screen.
        CoreConnection.coreAdds("global", null, new JSONObject().put("name", "policies")
                .put("value", new JSONObject().put("teamChat", true).put("disableCopy", true)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectedPolicyActivity.class);
        ProtectedPolicyActivity activity = Robolectric.buildActivity(ProtectedPolicyActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.policy_listView);
        String teamChat = activity.getString(R.string.policy_team_chat);
        // Waiting for the team chat row first ensures the list has been built before the copy
        // row's absence is checked.
        CoreConnection.await(() -> rows(list).contains(teamChat));

        List<String> rows = rows(list);
        // The row is looked up by the policy's own label, so any row showing that string fails the
        // test.
        assertFalse(rows.toString(), rows.contains(activity.getString(R.string.policy_disable_copy)));
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated by getView with no recycled view; rows of view type 0 are
            // headings read from R.id.category, and every other row is an entry read from
            // R.id.entitlement.
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(
                    adapter.getItemViewType(i) == 0 ? R.id.category : R.id.entitlement);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
