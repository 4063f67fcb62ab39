package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new list item form, opened from a list's items, adds the titled item to that list. */
@RunWith(RobolectricTestRunner.class)
public class NewListItemActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void addButtonCreatesTheItemInTheList() throws Exception {
        CoreConnection.connect();
        String groupUri = NewListActivityTest.newGroup("Hikers");
        ObservableList<GroupListEntity> lists = Alaskaki.getUiModels().queryGroupLists(groupUri);
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);
        String listUri = lists.get(0).uri;
        ObservableList<GroupListItemEntity> items = Alaskaki.getUiModels().queryGroupListItems(groupUri);

        // The intent GroupListItemsActivity.openNewItemScreen builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewListItemActivity.class);
        intent.putExtra("listUri", listUri);
        intent.putExtra("groupUri", groupUri);
        NewListItemActivity activity = Robolectric.buildActivity(NewListItemActivity.class, intent).setup().get();
        CoreConnection.await(() -> activity.findViewById(R.id.toolbar_done_button) != null);
        ((EditText) activity.findViewById(R.id.list_item_title)).setText("Tent");
        activity.findViewById(R.id.toolbar_done_button).performClick();

        CoreConnection.await(() -> items.size() == 1);
        assertEquals(1, items.size());
        assertEquals("Tent", items.get(0).itemName);
        assertEquals(listUri, items.get(0).groupListUri);
        assertTrue(activity.isFinishing());
    }
}
