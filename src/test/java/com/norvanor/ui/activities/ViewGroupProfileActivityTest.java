/*
 * One test creates a group named Hikers through GroupScreens.connectAndCreateGroup and opens its
 * profile with the group's uri. Once the name shows, it clicks the edit icon. The started
 * EditProfileNameActivity intent must carry the same group uri and the edit type GROUP.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's profile, opened as GroupUtils.openGroupProfile opens it, shows the group's name; the admin's pencil opens the group name editor. */
@RunWith(RobolectricTestRunner.class)
public class ViewGroupProfileActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheGroupsNameAndThePencilOpensTheNameEditor() throws Exception {
        // The first element of the returned array is the uri of the new group.
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];

        // The intent GroupUtils.openGroupProfile builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewGroupProfileActivity.class);
        intent.putExtra("groupUri", groupUri);
        // The flag is set as the app's own call sets it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ViewGroupProfileActivity activity = Robolectric.buildActivity(ViewGroupProfileActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.profile_display_name);
        // The name is read from the group's data once it loads, so it can still be empty right
        // after setup.
        CoreConnection.await(() -> "Hikers".equals(name.getText().toString()));
        assertEquals("Hikers", name.getText().toString());

        activity.findViewById(R.id.profile_display_name_edit_icon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileNameActivity.class.getName(), started.getComponent().getClassName());
        // group_uri and group_edit_type are the two extras checked on the editor's intent.
        assertEquals(groupUri, started.getStringExtra("group_uri"));
        assertEquals("GROUP", started.getStringExtra("group_edit_type"));
    }
}
