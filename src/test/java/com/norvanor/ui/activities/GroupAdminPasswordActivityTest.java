package com.norvanor.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The admin password screen, opened from the group's settings with its "groupUri": save turns on
 * at four characters, a mismatched confirmation keeps the screen open, a matching one sends the
 * new password and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminPasswordActivityTest {

    @Test
    public void savesOnlyAMatchingPasswordOfFourOrMoreCharacters() throws Exception {
        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        for (int i = 0; i < 250 && groups.size() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminPasswordActivity.class);
        intent.putExtra("groupUri", groups.get(0).uri);
        GroupAdminPasswordActivity activity = Robolectric.buildActivity(GroupAdminPasswordActivity.class, intent).setup().get();
        ButtonToolbar toolbar = activity.findViewById(R.id.button_toolbar);
        EditText password = activity.findViewById(R.id.password_field);
        EditText confirm = activity.findViewById(R.id.password_confirm_field);

        password.setText("abc");
        assertFalse(toolbar.getPositiveButton().isEnabled());
        password.setText("abcd");
        assertTrue(toolbar.getPositiveButton().isEnabled());

        confirm.setText("abce");
        toolbar.getPositiveButton().performClick();
        assertFalse(activity.isFinishing());

        confirm.setText("abcd");
        toolbar.getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
