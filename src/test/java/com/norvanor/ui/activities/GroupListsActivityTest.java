/*
 * Creates a group holding one list named "Gear", opens the lists screen with the same group extra
 * and flag its card uses, and checks that the name appears once the grid is laid out. The add
 * button is then checked through the intent Robolectric records: it must target NewListActivity
 * and carry the group's URI, and no second screen is built.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's lists screen, opened as the group's list card opens it, shows the group's lists; its add button opens the new-list screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupListsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheGroupsListsAndAddOpensTheNewListScreen() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        groups.sendRequest(GroupService.Requests.groupListStartNew(groupUri, "Gear"));
        // The lists are queried afresh on each poll, and the wait ends once the store reports the
        // one list.
        CoreConnection.await(() -> groups.queryGroupLists(groupUri).size() == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListsActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        GroupListsActivity activity = Robolectric.buildActivity(GroupListsActivity.class, intent).setup().get();
        View grid = activity.findViewById(R.id.lists_grid);
        // shownTexts measures the grid and lays it out at 480 by 800 on every poll, so that its
        // cells exist to be read.
        CoreConnection.await(() -> GroupScreens.shownTexts(grid).contains("Gear"));
        assertTrue(GroupScreens.shownTexts(grid).contains("Gear"));

        activity.findViewById(R.id.add_list_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(groupUri, started.getStringExtra("groupUri"));
    }
}
