/*
 * Connects to the core and starts watching the groups list. It then fills in the new group form's
 * name and description and presses done. The test waits until exactly one group exists and the
 * screen is finishing. The group must carry the typed name and list this user as its admin. The
 * groups query is made before the click, so the list is already observing when the group arrives.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.group.GroupSettings;
import com.norvanor.async.ObservableList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new group form, opened from the groups tab, creates the named group in the core and closes. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void savedFormCreatesTheGroup() throws Exception {
        CoreConnection.connect();
        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        // The intent GroupsFragment's add-group button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class);
        NewGroupActivity activity = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.groupName)).setText("Hikers");
        ((EditText) activity.findViewById(R.id.groupDescription)).setText("Weekend walks");
        // The done button saves the form and starts the group's creation in the core.
        activity.findViewById(R.id.toolbar_done_button).performClick();

        // One wait covers both outcomes, since the group arrives from the core separately from the
        // screen finishing.
        CoreConnection.await(() -> groups.size() == 1 && activity.isFinishing());
        assertEquals(1, groups.size());
        assertEquals("Hikers", groups.get(0).name);
        // The user who created the group is its admin.
        assertTrue(groups.get(0).isAdmin);
        assertTrue(activity.isFinishing());
    }
}
