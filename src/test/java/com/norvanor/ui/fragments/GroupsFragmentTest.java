/*
 * Checks that after the core renames a group and the rows reorder, the row drawn as selected is
 * still the group that the adapter's selection points at. The test creates two groups through the
 * UI models and waits on the live query. It then hosts GroupsFragment in a bare FragmentActivity
 * and selects row 0 through the adapter. Next it injects a list change into the groups core and
 * compares the drawn rows with the adapter's selectedPosition. shownNames forces a layout and
 * reads each row's name and selection border.
 */
package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.adapters.GroupListAdapter;
import com.bbm.ap.CoreService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The groups screen lists the user's groups by name, one of them selected in its selection mode. */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so core state from one test does not carry into the
        // next.
        CoreConnection.close();
    }

    @Test
    public void theSelectedRowIsTheSelectedGroupAfterARename() throws Exception {
        CoreConnection.connect();
        // The live list is taken before the creation requests, so the wait below can watch its
        // size grow to 2.
        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        // The requests the new-group screen sends.
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupCreateNew(true, "grp-1", "Alpine"));
        // A second group gives the rename something to sort against: Alpine comes before Birders
        // now, and Zebras will come after Birders once renamed.
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupCreateNew(true, "grp-2", "Birders"));
        // Creation is asynchronous, so the test waits until both groups are in the list.
        CoreConnection.await(() -> groups.size() == 2);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so the list view exists when it is looked
        // up on the next line.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GroupsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.groups_list);
        GroupListAdapter adapter = (GroupListAdapter) list.getAdapter();
        // The adapter fills asynchronously as well.
        CoreConnection.await(() -> adapter.getItemCount() == 2);
        assertEquals("[Alpine, Birders]", shownNames(list).toString());
        // A long press selects the first row, as GroupsFragment's selection mode does.
        adapter.setSelectedPosition(0);
        CoreConnection.await(() -> true);
        // Only position 0 shows its border; Birders is unmarked.
        assertEquals("[Alpine (selected), Birders]", shownNames(list).toString());

        // Another admin renames the selected group; the groups core announces the change.
        String alpine = "Alpine".equals(groups.get(0).name) ? groups.get(0).uri : groups.get(1).uri;
        // The change carries only uri and name and goes as a requestListChange to the GROUPS
        // channel. The uri of Alpine is picked by name because the order of the queried list is
        // not assumed.
        JSONObject change = new JSONObject().put("type", "group")
                .put("elements", new JSONArray().put(new JSONObject().put("uri", alpine).put("name", "Zebras")));
        CoreService.getInstance().msgToService(CoreService.GROUPS,
                new JSONObject().put("requestListChange", change).toString().getBytes(StandardCharsets.UTF_8));
        // Waiting on the model's name for that uri ensures the change has arrived before the rows
        // are read.
        CoreConnection.await(() -> "Zebras".equals(Alaskaki.getUiModels().getGroup(alpine).name));

        // The rows follow the names, and the row drawn as selected is the group the selection mode acts on.
        List<String> shown = shownNames(list);
        // With the marker stripped, the rows read Birders, Zebras: the renamed group moved from
        // first to second.
        assertEquals("[Birders, Zebras]", shown.toString().replace(" (selected)", ""));
        // The group at selectedPosition must be the row with the border. A border left on position
        // 0 (now Birders) while the selection means Zebras, or the reverse, fails here; the
        // message prints the rows.
        assertTrue(shown.toString(), shown.contains(adapter.getGroupKey(adapter.selectedPosition).name + " (selected)"));
    }

    /**
     * Measuring and laying the list out at 480 by 800 makes its children reflect the adapter's
     * current data before they are read.
     */
    private static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only VISIBLE counts as selected; INVISIBLE and GONE both count as unselected.
            boolean selected = row.findViewById(R.id.selection_border).getVisibility() == View.VISIBLE;
            // Entries follow child order on screen, with " (selected)" appended to the selected
            // row.
            names.add(((TextView) row.findViewById(R.id.group_name)).getText() + (selected ? " (selected)" : ""));
        }
        return names;
    }
}
