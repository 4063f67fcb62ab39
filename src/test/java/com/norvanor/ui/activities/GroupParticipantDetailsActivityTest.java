/*
 * Creates a group, opens the participants screen with the group's URI and the reorder-to-front
 * flag, and waits until the participants list's adapter holds exactly one row. The count is read
 * from the adapter, not from laid-out children, so this test needs no layout step.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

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

/** The group's participants, opened from the group profile's "view all", list the group's members (here its one member, the creator). */
@RunWith(RobolectricTestRunner.class)
public class GroupParticipantDetailsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheGroupsMembers() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];

        // The intent ViewGroupProfileActivity's "view all" builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupParticipantDetailsActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        GroupParticipantDetailsActivity activity = Robolectric.buildActivity(GroupParticipantDetailsActivity.class, intent).setup().get();
        ListView participants = (ListView) activity.findViewById(R.id.group_participants_list);
        // The adapter fills asynchronously, so its count is polled until it reaches one before the
        // assertion repeats the check.
        CoreConnection.await(() -> participants.getAdapter().getCount() == 1);
        assertEquals(1, participants.getAdapter().getCount());
    }
}
