/*
 * Opens the add screen for a new event with the extras the events screen passes, fills its fields,
 * presses the toolbar's done button and checks the event that reaches the group's calendar list.
 * The first test leaves the times alone and expects a one-hour event. The second moves the start
 * to minute 30 in the time dialog and turns all-day on and off before saving, then checks that
 * both ends keep minute 30. The calendar list is queried before the screen opens, so the await
 * sees the saved event arrive.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.CalendarEvent;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The add-event screen, opened as the events screen opens it, adds the written event to the group's calendar and closes. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventsAddActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void savedEventIsAddedToTheGroupsCalendar() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<CalendarEvent> events = groups.queryGroupCalendarAppointments(groupUri);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEventsAddActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("newOrEdit", "new");
        GroupEventsAddActivity activity = Robolectric.buildActivity(GroupEventsAddActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.subjectField)).setText("Ridge walk");
        ((EditText) activity.findViewById(R.id.locationField)).setText("North gate");
        // Done saves the event and finishes the screen; the event reaches the list asynchronously,
        // hence the await that follows.
        activity.findViewById(R.id.toolbar_done_button).performClick();

        CoreConnection.await(() -> events.size() == 1);
        assertTrue(activity.isFinishing());
        assertEquals("Ridge walk", events.get(0).subject);
        assertEquals("North gate", events.get(0).location);
        assertFalse(events.get(0).allDayEvent);
        // Neither time was touched, so the end the screen saves by default is one hour after its
        // start.
        assertEquals(3600L, events.get(0).end - events.get(0).start);
    }

    @Test
    public void allDaySwitchedOnAndOffKeepsTheChosenMinutes() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<CalendarEvent> events = groups.queryGroupCalendarAppointments(groupUri);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEventsAddActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("newOrEdit", "new");
        GroupEventsAddActivity activity = Robolectric.buildActivity(GroupEventsAddActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.subjectField)).setText("Ridge walk");
        // The start is moved to half past its hour in the time dialog; the end follows it.
        activity.findViewById(R.id.startTimePicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Keeps the start's current hour, read from the activity's own startCalendar, and sets the
        // minutes to 30; a start at 14:00 now reads 14:30.
        picker.updateTime(activity.startCalendar.get(Calendar.HOUR_OF_DAY), 30);
        // The chosen time reaches the screen only when the dialog's positive button is clicked.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.allday_switch).performClick();
        // Two clicks leave the switch off again, so the saved event must not carry whole-day
        // times.
        activity.findViewById(R.id.allday_switch).performClick();
        activity.findViewById(R.id.toolbar_done_button).performClick();

        CoreConnection.await(() -> events.size() == 1);
        Calendar start = Calendar.getInstance();
        // Event times are stored in seconds while Calendar takes milliseconds; the long 1000L
        // keeps the product in long arithmetic.
        start.setTimeInMillis(events.get(0).start * 1000L);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(events.get(0).end * 1000L);
        assertFalse(events.get(0).allDayEvent);
        assertEquals(30, start.get(Calendar.MINUTE));
        assertEquals(30, end.get(Calendar.MINUTE));
        // With the start at 14:30 the end is 15:30, so the span stays 3600 seconds.
        assertEquals(3600L, events.get(0).end - events.get(0).start);
    }
}
