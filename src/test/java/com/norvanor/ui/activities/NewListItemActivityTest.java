package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.dialogs.InputDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new list item form, opened from a group list's items screen: adds the written item to that list, or starts a new list. */
// Robolectric's own spinner shadow reports a selection at once, inside setSelection: the form's first
// refresh, before the core has answered for the list, selects the "add list" entry and opens its dialog,
// as the lists screen's own test saw (FrameworkSpinnerShadow is not used: in a whole run its sandbox is shared).
@RunWith(RobolectricTestRunner.class)
public class NewListItemActivityTest {
    private String groupUri;
    private String listUri;

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** A group with the list "Gear", made through the group service, and the form opened as GroupListItemsActivity.openNewItemScreen opens it. */
    private NewListItemActivity openForm() throws Exception {
        groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        ObservableList<GroupListEntity> lists = Alaskaki.getUiModels().queryGroupLists(groupUri);
        Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);
        listUri = lists.get(0).uri;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewListItemActivity.class);
        intent.putExtra("listUri", listUri);
        intent.putExtra("groupUri", groupUri);
        return Robolectric.buildActivity(NewListItemActivity.class, intent).setup().get();
    }

    @Test
    public void addButtonCreatesTheItemInTheOpenedList() throws Exception {
        NewListItemActivity activity = openForm();
        Spinner listSpinner = (Spinner) activity.findViewById(R.id.list_item_list_name);
        CoreConnection.await(() -> "Gear".equals(listSpinner.getSelectedItem()));
        assertEquals("Gear", listSpinner.getSelectedItem());

        ((EditText) activity.findViewById(R.id.list_item_title)).setText("Tent");
        activity.findViewById(R.id.toolbar_done_button).performClick();

        ObservableList<GroupListItemEntity> items = Alaskaki.getUiModels().queryGroupListItems(listUri);
        CoreConnection.await(() -> items.size() == 1);
        assertEquals(1, items.size());
        assertEquals("Tent", items.get(0).itemName);
        assertTrue(activity.isFinishing());
    }

    /** Picking the list spinner's "add list" entry asks a name in a dialog (InfoDialog.showDialog) and starts that list in the group. */
    @Test
    public void addListEntryStartsTheNamedList() throws Exception {
        NewListItemActivity activity = openForm();
        Spinner listSpinner = (Spinner) activity.findViewById(R.id.list_item_list_name);
        listSpinner.getOnItemSelectedListener().onItemSelected(listSpinner, null, 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        InputDialog dialog = (InputDialog) activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_input_text)).setText("Food");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ObservableList<GroupListEntity> lists = Alaskaki.getUiModels().queryGroupLists(groupUri);
        CoreConnection.await(() -> lists.size() == 2);
        assertEquals(2, lists.size());
        assertEquals("Food", lists.get(1).name);
    }
}
