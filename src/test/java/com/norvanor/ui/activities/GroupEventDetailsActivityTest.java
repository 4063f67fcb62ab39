/*
 * Adds an event to a new group through a GroupStore request, then opens its details screen as the
 * events list does. It waits until the subject is shown, edits it and saves. The first test checks
 * that only the subject changed. The second runs in GMT+02:00 with an all-day event and checks
 * that the stored start and end stay on the same Greenwich midnights.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import java.time.Duration;
import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group event's details, opened as the group's events list opens a tapped event, show the event and save its changed subject. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventDetailsActivityTest {

    @After
    public void tearDown() {
        // Closes the core connection so that state does not carry over between tests.
        CoreConnection.close();
    }

    /** Adds the event, titled "Ridge walk", to the group and opens it as GroupEventsActivity opens a tapped event. */
    private static GroupEventDetailsActivity openAddedEvent(String groupUri, JSONObject event) {
        GroupStore groups = Alaskaki.getUiModels();
        // Sends the event as a one-item list of type "groupCalendarAppointment", addressed to the
        // group by setId.
        groups.sendRequest(new GroupService.Requests.RequestListAdd(Collections.singletonList(event), "groupCalendarAppointment").setId(groupUri));
        // The add is asynchronous, so the test waits until the group holds exactly one event
        // before reading that event's URI.
        CoreConnection.await(() -> groups.getGroupEvents(groupUri).get().size() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEventDetailsActivity.class);
        intent.putExtra("eventUri", groups.getGroupEvents(groupUri).get().get(0).uri);
        intent.putExtra("groupUri", groupUri);
        GroupEventDetailsActivity activity = Robolectric.buildActivity(GroupEventDetailsActivity.class, intent).setup().get();
        TextView subject = (TextView) activity.findViewById(R.id.subjectField);
        // The screen's loader folds changes over a second of the main looper's clock.
        CoreConnection.await(() -> {
            // Each poll moves the main looper forward one second so the loader's folded update can
            // run; without it the subject would never appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Ridge walk".equals(subject.getText().toString());
        });
        return activity;
    }

    @Test
    public void showsTheEventAndSavesTheChangedSubject() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        // Times are in seconds: now in seconds plus 7 × 86400 is one week ahead. For example,
        // 1000000 s becomes 1604800 s.
        long inAWeek = System.currentTimeMillis() / 1000 + 7 * 86400;
        JSONObject event = new JSONObject().put("subject", "Ridge walk").put("location", "North gate").put("allDayEvent", false)
                .put("start", inAWeek).put("end", inAWeek + 3600);
        GroupEventDetailsActivity activity = openAddedEvent(groupUri, event);
        String eventUri = activity.getIntent().getStringExtra("eventUri");
        TextView subject = (TextView) activity.findViewById(R.id.subjectField);
        assertEquals("Ridge walk", subject.getText().toString());

        subject.setText("Ridge run");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        // Saving finishes the screen at once; the stored subject is then awaited, because the core
        // updates it asynchronously.
        assertTrue(activity.isFinishing());
        CoreConnection.await(() -> "Ridge run".equals(groups.getGroupCalendarAppointment(eventUri, groupUri).subject));
        assertEquals("Ridge run", groups.getGroupCalendarAppointment(eventUri, groupUri).subject);
        // The location was not edited, so it must come back unchanged after the save.
        assertEquals("North gate", groups.getGroupCalendarAppointment(eventUri, groupUri).location);
    }

    @Test
    public void savingAnAllDayEventEastOfGreenwichKeepsItsDays() throws Exception {
        // Keeps the JVM's default zone so it can be restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        // A zone two hours east of Greenwich makes local midnight differ from Greenwich midnight
        // by 7200 s.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
            GroupStore groups = Alaskaki.getUiModels();
            // An all-day event is kept against Greenwich days: from midnight of its day to midnight of the next.
            long dayInAWeek = (System.currentTimeMillis() / 1000 / 86400 + 7) * 86400;
            JSONObject event = new JSONObject().put("subject", "Ridge walk").put("location", "North gate").put("allDayEvent", true)
                    .put("start", dayInAWeek).put("end", dayInAWeek + 86400);
            GroupEventDetailsActivity activity = openAddedEvent(groupUri, event);
            String eventUri = activity.getIntent().getStringExtra("eventUri");
            TextView subject = (TextView) activity.findViewById(R.id.subjectField);

            subject.setText("Ridge run");
            ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
            CoreConnection.await(() -> "Ridge run".equals(groups.getGroupCalendarAppointment(eventUri, groupUri).subject));
            // In GMT+02:00, local midnight of that day is 7200 s before the stored start, so
            // storing the day by local time would fail this exact comparison.
            assertEquals(dayInAWeek, groups.getGroupCalendarAppointment(eventUri, groupUri).start);
            assertEquals(dayInAWeek + 86400, groups.getGroupCalendarAppointment(eventUri, groupUri).end);
        } finally {
            // Restoring the default zone in finally keeps the shifted zone from leaking into later
            // tests, even when an assert fails.
            TimeZone.setDefault(zone);
        }
    }
}
