/*
 * Builds a group holding one appointment a week ahead through the app's group store, then opens
 * the events screen with the same extra and flag its launcher uses and checks that the
 * appointment's subject shows in the laid-out list. The add button is checked only through the
 * intent Robolectric records, so no second screen is built. Each wait polls through
 * CoreConnection.await, because the store and the list fill in asynchronously.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's events screen, opened as the group's event card opens it, shows the group's coming events; its add button opens the add screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventsActivityTest {

    @After
    public void tearDown() {
        // Pairs with the CoreConnection.connect that connectAndCreateGroup runs at the start of
        // each test.
        CoreConnection.close();
    }

    @Test
    public void showsComingEventsAndAddOpensTheAddScreen() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        // Times are seconds since the epoch: with now at N seconds, the event starts at N + 604800
        // (seven days of 86400 seconds) and ends 3600 seconds, one hour, later.
        long inAWeek = System.currentTimeMillis() / 1000 + 7 * 86400;
        JSONObject event = new JSONObject().put("subject", "Ridge walk").put("allDayEvent", false)
                .put("start", inAWeek).put("end", inAWeek + 3600);
        groups.sendRequest(new GroupService.Requests.RequestListAdd(Collections.singletonList(event), "groupCalendarAppointment").setId(groupUri));
        // Waiting until the store holds the event means the screen opens with it already present.
        CoreConnection.await(() -> groups.getGroupEvents(groupUri).get().size() == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEventsActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setup() drives the activity through create, start and resume before it is returned.
        GroupEventsActivity activity = Robolectric.buildActivity(GroupEventsActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.events_list);
        CoreConnection.await(() -> GroupScreens.shownTexts(list).contains("Ridge walk"));
        assertTrue(GroupScreens.shownTexts(list).contains("Ridge walk"));

        activity.findViewById(R.id.add_event_button).performClick();
        // Robolectric records started intents instead of launching them, and this takes the first
        // one recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupEventsAddActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(groupUri, started.getStringExtra("groupUri"));
    }
}
