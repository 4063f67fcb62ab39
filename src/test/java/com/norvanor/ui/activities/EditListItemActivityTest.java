package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group list item's edit form, opened from the list's items screen, shows the item's name and saves the changed name. */
@RunWith(RobolectricTestRunner.class)
// As GroupListItemsActivityTest: the framework's spinner selection, in a sandbox of its own.
@Config(shadows = FrameworkSpinnerShadow.class, instrumentedPackages = {"com.norvanor.nativeservice.NativeLibraryLoader", "com.norvanor.ui.HeaderSpinnerAdapter"})
public class EditListItemActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheItemAndSavesItsNewName() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupListEntity> lists = groups.queryGroupLists(groupUri);
        groups.sendRequest(GroupService.Requests.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);
        String listUri = lists.get(0).uri;
        ObservableList<GroupListItemEntity> items = groups.queryGroupListItems(listUri);
        groups.sendRequest(GroupService.Requests.groupListItemCreateNew(listUri, "Tent",
                GroupService.Requests.GroupListItemCreateNew.CreateListItemPriority.Normal,
                GroupService.Requests.GroupListItemCreateNew.CreateListItemStatus.Pending));
        CoreConnection.await(() -> items.size() == 1);

        // The intent GroupListItemsActivity's item click builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditListItemActivity.class);
        intent.putExtra("listUri", listUri);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("itemId", items.get(0).itemId);
        EditListItemActivity activity = Robolectric.buildActivity(EditListItemActivity.class, intent).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.list_item_title);
        CoreConnection.await(() -> "Tent".equals(title.getText().toString()));
        assertEquals("Tent", title.getText().toString());

        title.setText("Tarp");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
        // The screen saves an edit in place, or, when the item's list entity has been dropped from the
        // app's cache meanwhile (as a garbage collection does), as a new item with the old one deleted.
        CoreConnection.await(() -> liveNames(items).equals(Collections.singletonList("Tarp")));
        assertEquals(Collections.singletonList("Tarp"), liveNames(items));
    }

    private static List<String> liveNames(ObservableList<GroupListItemEntity> items) {
        List<String> names = new ArrayList<>();
        for (GroupListItemEntity item : items.get()) {
            if (!item.deleted) {
                names.add(item.itemName);
            }
        }
        return names;
    }
}
