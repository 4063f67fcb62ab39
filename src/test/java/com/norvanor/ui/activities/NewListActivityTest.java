/*
 * Two tests open the new list form for a group made by newGroup. The first types a title, presses
 * done, and expects the list to appear in the group's lists and the form to finish. The second
 * first adds a Gear list through the store and then opens the form with the auto-start extra. It
 * creates Food and expects NewListItemActivity to start with the Food list's uri and the group's
 * uri. The Food uri is found by name because the group then holds two lists.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new list form, opened from a group's lists, creates the named list in that group. */
@RunWith(RobolectricTestRunner.class)
public class NewListActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** A group made through the app's own group service; its uri. */
    static String newGroup(String name) {
        // The query is made before the create request so the wait sees the group arrive; the size
        // of 1 and get(0) rely on the store holding no groups before.
        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        // The second argument is the name with a "test-" prefix, so "Hikers" becomes
        // "test-Hikers".
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupCreateNew(true, "test-" + name, name));
        CoreConnection.await(() -> groups.size() == 1);
        return groups.get(0).uri;
    }

    @Test
    public void createButtonStartsTheNamedListInTheGroup() throws Exception {
        CoreConnection.connect();
        String groupUri = newGroup("Hikers");
        // Queried before the form saves, so the wait below can count the new list.
        ObservableList<GroupListEntity> lists = Alaskaki.getUiModels().queryGroupLists(groupUri);

        // The intent GroupListsActivity.openNewList builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewListActivity.class);
        intent.putExtra("groupUri", groupUri);
        NewListActivity activity = Robolectric.buildActivity(NewListActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.list_title)).setText("Gear");
        activity.findViewById(R.id.toolbar_done_button).performClick();

        CoreConnection.await(() -> lists.size() == 1);
        assertEquals(1, lists.size());
        assertEquals("Gear", lists.get(0).name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoStartOpensTheItemScreenOfTheNewList() throws Exception {
        CoreConnection.connect();
        String groupUri = newGroup("Hikers");
        ObservableList<GroupListEntity> lists = Alaskaki.getUiModels().queryGroupLists(groupUri);
        // Gear is made through the store so the group already has one list; Food, created by the
        // form, becomes the second.
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);

        // The intent the group chat's new-list action builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewListActivity.class);
        intent.putExtra("groupUri", groupUri);
        // With the auto-start extra set to true, the form is expected to open the new list's item
        // screen after creating it.
        intent.putExtra(NewListActivity.autoStartExtraName, true);
        NewListActivity activity = Robolectric.buildActivity(NewListActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.list_title)).setText("Food");
        activity.findViewById(R.id.toolbar_done_button).performClick();

        // Only the finishing is awaited; the started intent is then read from the shadow's queue.
        CoreConnection.await(() -> activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewListItemActivity.class.getName(), opened.getComponent().getClassName());
        String foodUri = null;
        // Finds the Food list by name, without relying on its place among the group's lists;
        // foodUri stays null if no list named Food is present.
        for (GroupListEntity list : lists.get()) {
            if ("Food".equals(list.name)) {
                foodUri = list.uri;
            }
        }
        // The item screen must get both the new list's uri and its group's uri.
        assertEquals(foodUri, opened.getStringExtra("listUri"));
        assertEquals(groupUri, opened.getStringExtra("groupUri"));
    }
}
