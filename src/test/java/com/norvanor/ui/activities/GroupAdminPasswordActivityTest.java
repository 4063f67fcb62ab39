/*
 * Creates a group, opens the admin-password screen for it, types the same password into both
 * fields and presses done. The activity finishes at once. The group's password flag is then
 * awaited in the GroupStore, because the core applies the change asynchronously.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The admin password screen, opened as group settings opens it for an admin, sets the group's
 * password once it is confirmed; members can then ask admin rights with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminPasswordActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void confirmedPasswordIsSetOnTheGroup() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        // Precondition: a freshly created group has no admin password, so the flag starts out
        // false.
        assertFalse(groups.getGroup(groupUri).canRequestAdminByPassword);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminPasswordActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupAdminPasswordActivity activity = Robolectric.buildActivity(GroupAdminPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.password_field)).setText("summit42");
        ((EditText) activity.findViewById(R.id.password_confirm_field)).setText("summit42");
        // With both fields holding the same text, the done button must be enabled before it is
        // clicked.
        assertTrue(activity.findViewById(R.id.toolbar_done_button).isEnabled());
        activity.findViewById(R.id.toolbar_done_button).performClick();

        // The screen finishes as soon as done is clicked, before the core has confirmed anything,
        // which is why the flag is awaited on the next line.
        assertTrue(activity.isFinishing());
        CoreConnection.await(() -> groups.getGroup(groupUri).canRequestAdminByPassword);
        assertTrue(groups.getGroup(groupUri).canRequestAdminByPassword);
    }
}
