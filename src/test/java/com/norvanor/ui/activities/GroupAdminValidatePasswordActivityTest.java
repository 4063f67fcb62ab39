/*
 * Gives a new group a password and removes the local user's admin right, both through direct
 * GroupStore requests. It then opens the validation screen and tries a wrong password, then the
 * right one. The wrong try must produce a toast and leave the screen open. The right one must
 * finish the screen and, once the core answers, make the user an admin again.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The password screen, opened as group settings opens it for a member who is not an admin, makes
 * the member an admin with the group's password and turns a wrong one away.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminValidatePasswordActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void rightPasswordMakesTheMemberAnAdminAndAWrongOneIsRefused() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        // The local user's URI is the member whose admin right is taken away below.
        String self = Alaskaki.getDataModel().getLocalUri();
        // Both requests go to the core asynchronously, so nothing about the group changes until
        // the await below sees both effects.
        groups.sendRequest(new GroupService.Requests.GroupAdminSetPassword(groupUri, "summit42"));
        groups.sendRequest(new GroupService.Requests.GroupMemberAdminRemove(self, groupUri));
        // Waits for both conditions together: the user is no longer an admin, and the group now
        // accepts admin requests by password.
        CoreConnection.await(() -> !groups.getGroup(groupUri).isAdmin && groups.getGroup(groupUri).canRequestAdminByPassword);
        assertFalse(groups.getGroup(groupUri).isAdmin);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminValidatePasswordActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupAdminValidatePasswordActivity activity = Robolectric.buildActivity(GroupAdminValidatePasswordActivity.class, intent).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.password_field);
        password.setText("valley");
        activity.findViewById(R.id.toolbar_done_button).performClick();
        // The rejection arrives as a toast after the core answers, so the test polls until one has
        // been shown.
        CoreConnection.await(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its message is read from that view's label instead of
        // the toast's own text.
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_custom_toast_label);
        assertEquals(activity.getString(R.string.group_settings_password_incorrect), toastText.getText().toString());
        // A wrong password leaves the screen open so the user can try again.
        assertFalse(activity.isFinishing());

        // The same field is reused, so the second attempt replaces the wrong text.
        password.setText("summit42");
        activity.findViewById(R.id.toolbar_done_button).performClick();
        // Finishing and the admin flag may come at different moments, so the test waits until both
        // hold.
        CoreConnection.await(() -> activity.isFinishing() && groups.getGroup(groupUri).isAdmin);
        assertTrue(activity.isFinishing());
        assertTrue(groups.getGroup(groupUri).isAdmin);
    }
}
