/*
 * Creates a group named "Hikers" through GroupScreens and opens SelectGroupActivity with one
 * contact uri, no pins, the Contact source and the invite filter on. The test taps the only group
 * row and presses the toolbar's positive button. The picker must return RESULT_OK with the group's
 * uri and the same contact uris it was given.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group picker, opened as the contacts' "invite to group" opens it, hands back the chosen group with the contacts. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void returnsTheChosenGroupWithTheContactsToInvite() throws Exception {
        // The first array element is the new group's uri, compared against the result at the end.
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];

        // The intent ContactsFragment.inviteToGroup builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectGroupActivity.class);
        intent.putStringArrayListExtra("com.norvanor.selecteduris", new ArrayList<>(Collections.singletonList("bbmpim://user/id/2a7f3c11")));
        // The pins list is sent empty rather than left out.
        intent.putStringArrayListExtra("com.norvanor.selectedpins", new ArrayList<String>());
        intent.putExtra("com.norvanor.source", SelectGroupActivity.SourceType.Contact);
        // With the invite filter on, the newly created group must still be listed for the wait
        // below to end.
        intent.putExtra("com.norvanor.filterInviteAllowedGroups", true);
        SelectGroupActivity activity = Robolectric.buildActivity(SelectGroupActivity.class, intent).setup().get();
        ListView groups = (ListView) activity.findViewById(R.id.startchat_target_list);
        CoreConnection.await(() -> GroupScreens.shownTexts(groups).contains("Hikers"));
        assertTrue(GroupScreens.shownTexts(groups).contains("Hikers"));

        // The picker lists only the group created above, so row 0 is Hikers.
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        // The screen finishes only after the positive button, not on the row tap alone.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The chosen group comes back as a one-element list, and the contact uris come back under
        // the same key they were sent with.
        assertEquals(Collections.singletonList(groupUri), result.getStringArrayListExtra("com.norvanor.selectedgroupuri"));
        assertEquals(Collections.singletonList("bbmpim://user/id/2a7f3c11"), result.getStringArrayListExtra("com.norvanor.selecteduris"));
    }
}
