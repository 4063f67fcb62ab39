/*
 * Creates a group through GroupScreens and opens the admin list for its URI. The test waits for
 * the list to load its single admin, then checks that the add menu item starts the picker for the
 * same group. The core connection is closed after each test.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's administrators, opened from the group settings' edit button, list the group's admin; the add item opens the admin picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminEditActivityTest {

    @After
    public void tearDown() {
        // Closes the core connection each test opened, so the next test starts from a fresh one.
        CoreConnection.close();
    }

    @Test
    public void listsTheAdminAndAddOpensTheAdminPicker() throws Exception {
        // Element 0 of the returned array is the new group's URI; its creator is the one admin
        // expected below.
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];

        // The intent GroupSettingsActivity's admin edit button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminEditActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupAdminEditActivity activity = Robolectric.buildActivity(GroupAdminEditActivity.class, intent).setup().get();
        ListView admins = (ListView) activity.findViewById(R.id.group_admin_list);
        // The list is filled from the core asynchronously, so the count is polled until it reaches
        // 1.
        CoreConnection.await(() -> admins.getAdapter().getCount() == 1);
        assertEquals(1, admins.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.group_admin_add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupAdminAddActivity.class.getName(), started.getComponent().getClassName());
        // The picker must receive the same group URI this screen was opened with.
        assertEquals(groupUri, started.getStringExtra("groupUri"));
    }
}
