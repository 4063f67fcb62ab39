/*
 * Opens the chat hours screen with a schedule that holds only Monday from 08:00 to 12:00. It
 * checks that seven day rows appear, with Monday first and switched on, then turns Monday off and
 * reads the result handed back when back is pressed. No core is involved: the schedule goes in and
 * comes out as a JSON string extra, next to the alwaysAvailable flag.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;

import com.norvanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel's chat hours, opened from the channel settings' schedule row, show the week from the settings and hand a changed day back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOfficeHoursSettingsActivityTest {

    @Test
    public void showsTheWeekAndHandsBackAMondayTurnedOff() throws Exception {
        // dayOfWeek 1 is the day the screen shows in its first row, labelled Monday, and the times
        // are 24-hour strings.
        JSONArray schedule = new JSONArray().put(new JSONObject().put("dayOfWeek", 1).put("available", true)
                .put("startTime", "08:00").put("endTime", "12:00"));
        // The intent ChannelSettingsActivity.onViewSchedule builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOfficeHoursSettingsActivity.class);
        intent.putExtra("officeHours", schedule.toString());
        intent.putExtra("alwaysAvailable", false);
        ChannelOfficeHoursSettingsActivity activity = Robolectric.buildActivity(ChannelOfficeHoursSettingsActivity.class, intent).setup().get();
        ViewGroup days = (ViewGroup) activity.findViewById(R.id.day_hours_view);
        // Every one of the seven days gets a row, even though the schedule lists only one.
        assertEquals(7, days.getChildCount());
        SwitchCompat monday = (SwitchCompat) days.getChildAt(0).findViewById(R.id.allow_bbm_chats);
        // The label comes from the default locale's short weekday names, so the expected text is
        // built the same way instead of being hard-coded.
        assertEquals(new java.text.DateFormatSymbols().getShortWeekdays()[java.util.Calendar.MONDAY], monday.getText().toString());
        assertTrue(monday.isChecked());

        monday.performClick();
        activity.onBackPressed();
        // 1 is the value of Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The default of true makes the assert fail when the flag is missing, not only when it is
        // true.
        assertFalse(result.getBooleanExtra("alwaysAvailable", true));
        JSONObject mondayResult = new JSONArray(result.getStringExtra("officeHours")).getJSONObject(0);
        assertEquals(1, mondayResult.getInt("dayOfWeek"));
        assertFalse(mondayResult.getBoolean("available"));
        // Turning a day off keeps its hours; only the available field changes.
        assertEquals("08:00", mondayResult.getString("startTime"));
    }
}
