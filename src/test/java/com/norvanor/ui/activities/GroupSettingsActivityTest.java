/*
 * Opens the group settings screen for a newly created group under Robolectric and checks two
 * things from the admin's side. The administrator count must read the one-admin string. Turning
 * off the members-invite switch must reach the group record in the store. Each check polls with
 * CoreConnection.await, because both the screen and the store change only after the core answers.
 * tearDown closes the core connection after every test.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.views.SettingCompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's settings, opened as GroupUtils.openGroupSettings opens them, show the admin's view and turn off members' invites. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void adminSeesTheAdminCountAndTurnsOffMembersInvites() throws Exception {
        // Element 0 of the returned array is used as the group's uri and passed as the groupUri
        // extra.
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];

        // The intent GroupUtils.openGroupSettings builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSettingsActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupSettingsActivity activity = Robolectric.buildActivity(GroupSettingsActivity.class, intent).setup().get();
        TextView adminCount = (TextView) activity.findViewById(R.id.admin_edit_text);
        // The expected text is formatted from the same string resource with a count of 1, so the
        // check does not depend on the resource's wording.
        String oneAdmin = activity.getResources().getString(R.string.group_settings_administrators_num, 1);
        // The count shows up only after the core answers, so the test polls for it first; the
        // assertEquals after the wait reports any mismatch plainly.
        CoreConnection.await(() -> oneAdmin.equals(adminCount.getText().toString()));
        assertEquals(oneAdmin, adminCount.getText().toString());
        // The switch sits inside the custom SettingCompoundButton row, so its clicks and checked
        // state are read from the inner compoundButton, not from the row.
        CompoundButton invites = ((SettingCompoundButton) activity.findViewById(R.id.allow_members_invite)).compoundButton;
        // A new group starts with member invites allowed.
        assertTrue(invites.isChecked());

        invites.performClick();
        // The click only sends the change to the core, so the test polls the store's group record
        // instead of the switch.
        CoreConnection.await(() -> !Alaskaki.getUiModels().getGroup(groupUri).allowNonAdminToInvite);
        assertFalse(Alaskaki.getUiModels().getGroup(groupUri).allowNonAdminToInvite);
    }
}
