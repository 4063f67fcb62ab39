package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group list's items screen, opened as the lists screen opens it, adds a written item to the list and shows it. */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the extra instrumented class sets it apart): a spinner class another test made
// keeps the shadow it was first made with in a shared sandbox.
@Config(shadows = FrameworkSpinnerShadow.class, instrumentedPackages = {"com.norvanor.nativeservice.NativeLibraryLoader", "com.norvanor.ui.HeaderSpinnerAdapter"})
public class GroupListItemsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private String listUri;
    private GroupListItemsActivity activity;

    /** A group's list "Gear" on its items screen, opened as the lists screen opens it, with "Tent" written and added. */
    private ObservableList<GroupListItemEntity> openWithTent() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupListEntity> lists = groups.queryGroupLists(groupUri);
        groups.sendRequest(GroupService.Requests.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);
        listUri = lists.get(0).uri;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListItemsActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("listUri", listUri);
        intent.putExtra("listName", "Gear");
        activity = Robolectric.buildActivity(GroupListItemsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.add_item_edit)).setText("Tent");
        activity.findViewById(R.id.add_new_list_item_button).performClick();
        return groups.queryGroupListItems(listUri);
    }

    @Test
    public void writtenItemIsAddedToTheListAndShown() throws Exception {
        ObservableList<GroupListItemEntity> items = openWithTent();
        CoreConnection.await(() -> items.size() == 1);
        assertEquals("Tent", items.get(0).itemName);
        assertEquals(listUri, items.get(0).groupListUri);
        View list = activity.findViewById(R.id.list_items_list);
        CoreConnection.await(() -> GroupScreens.shownTexts(list).contains("Tent"));
        assertTrue(GroupScreens.shownTexts(list).contains("Tent"));
    }

    /** The row's delete button marks the item deleted (it can be restored); pressed again, the item goes from the list. */
    @Test
    public void deleteMarksTheItemDeletedThenRemovesIt() throws Exception {
        ObservableList<GroupListItemEntity> items = openWithTent();
        View list = activity.findViewById(R.id.list_items_list);
        CoreConnection.await(() -> GroupScreens.shownTexts(list).contains("Tent"));

        list.findViewById(R.id.delete_item).performClick();
        CoreConnection.await(() -> items.size() == 1 && items.get(0).deleted);
        assertTrue(items.get(0).deleted);

        GroupScreens.shownTexts(list);
        list.findViewById(R.id.delete_item).performClick();
        CoreConnection.await(() -> items.size() == 0 && !GroupScreens.shownTexts(list).contains("Tent"));
        assertEquals(0, items.size());
        assertFalse(GroupScreens.shownTexts(list).contains("Tent"));
    }
}
