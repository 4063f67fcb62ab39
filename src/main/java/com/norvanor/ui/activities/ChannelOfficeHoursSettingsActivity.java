/*
 * Lets the user edit a weekly schedule of chat hours and an always-available switch, keeping one
 * JSON object per day with dayOfWeek, available, startTime and endTime. onCreate parses the
 * officeHours extra into seven day objects laid over defaults. It then builds one row per list
 * position, tagging each row's switch and two time pickers with that position. Row listeners copy
 * the changed day object, edit one key and put the copy back, keeping each day's start picker at
 * least one minute before its end picker. onBackPressed returns the whole list and the switch
 * state as the activity result.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.DateTimePickerView;
import com.norvanor.util.ChannelUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOfficeHoursSettingsActivity<ViewHolder> extends BaliChildActivity {

    private final String defaultStartTime = "09:00";
    private final String defaultEndTime = "17:00";

    /**
     * Year written into every time that parseTime builds: two years before the current year at
     * construction. With today's month and day from Calendar.getInstance, this puts every parsed
     * time on the same date, so the pickers' min and max bounds compare only the time of day.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) - 2;

    private final DateFormatSymbols dateSymbols = new DateFormatSymbols();
    /**
     * With Locale.US and HH:mm, values come out as 24-hour, two-digit ASCII text such as 09:30,
     * the same shape that parseTime splits on the colon.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * The row control clicked or toggled last. pickerChangeListener receives only a Date and reads
     * this to learn which day and which end of the range changed.
     */
    private DayTimeTag selectedTag = null;

    /**
     * Holds the views of each row at the same index as its officeHours entry.
     */
    private ArrayList<DayViews> dayViews;
    private SwitchCompat alwaysAvailableSwitch;
    private ViewGroup dayHoursContainer;

    /**
     * Holds seven entries once loadOfficeHours has run. Tags and dayViews use the list index, not
     * the dayOfWeek value.
     */
    private ArrayList<JSONObject> officeHours;

    public ChannelOfficeHoursSettingsActivity() {
        super(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_office_hours_settings);

        // Load office hours from bundle and generate complete JSON for all days of the week
        final String officeHoursString = getIntent().getStringExtra("officeHours");
        final boolean alwaysAvailable = getIntent().getBooleanExtra("alwaysAvailable", false);

        // A missing or malformed extra lands in this catch and rebuilds the schedule from defaults
        // alone. So does an entry whose dayOfWeek is outside 0 to 6: set then throws
        // IndexOutOfBoundsException, which the inner JSONException catch does not take.
        try {
            loadOfficeHours(new JSONArray(officeHoursString));
        } catch (Exception e) {
            Logger.logJson(e);
            loadOfficeHours(new JSONArray());
        }

        alwaysAvailableSwitch = (SwitchCompat) findViewById(R.id.allways_available);
        dayHoursContainer = (ViewGroup) findViewById(R.id.day_hours_view);

        // Needs officeHours loaded and dayHoursContainer found first, since it reads the former
        // and inflates rows into the latter.
        buildDayViews();

        // Set before the listener is attached, so restoring the saved value does not pass through
        // it; the explicit visibility call below applies it instead.
        alwaysAvailableSwitch.setChecked(alwaysAvailable);
        alwaysAvailableSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means always available, so the per-day rows are hidden.
                setDayHoursVisible(isChecked);
            }
        });

        setDayHoursVisible(alwaysAvailable);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        final String titleText = getResources().getString(R.string.channel_settings_chat_hours);
        setupToolbarWithTitle(toolbar, titleText);
    }

    @Override
    public void onBackPressed() {
        // All seven day objects are returned in index order, with RESULT_FIRST_USER, whether or not
        // anything changed.
        final JSONArray officeHoursResult = new JSONArray(officeHours);
        final Intent resultIntent = new Intent(ChannelOfficeHoursSettingsActivity.this, ChannelSettingsActivity.class);
        resultIntent.putExtra("officeHours", officeHoursResult.toString());
        resultIntent.putExtra("alwaysAvailable", alwaysAvailableSwitch.isChecked());
        setResult(RESULT_FIRST_USER, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same effect as the switch's change listener, for a click handler that is passed the switch
     * itself.
     */
    public void onAlwaysAvailableClicked(final View view) {
        setDayHoursVisible(((SwitchCompat) view).isChecked());
    }

    private void setDayHoursVisible(final boolean alwaysAvailable) {
        dayHoursContainer.setVisibility(alwaysAvailable ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds seven defaults with dayOfWeek 0 to 6, from 09:00 to 17:00, with 0 (Sunday, per the
     * label lookup in buildDayViews) and 6 (Saturday) unavailable. It then replaces each default
     * whose dayOfWeek appears in the input. With duplicates the later entry wins, and an entry
     * without dayOfWeek is logged and skipped.
     */
    private void loadOfficeHours(final JSONArray officeHoursFromSettings) {
        officeHours = new ArrayList<JSONObject>();

        // Set default values for all days of the week
        for (int i = 0; i < 7; i++) {
            try {
                JSONObject day = new JSONObject();
                day.put("dayOfWeek", i);
                day.put("available", (i != 6) && (i != 0));
                day.put("startTime", defaultStartTime);
                day.put("endTime", defaultEndTime);
                officeHours.add(i, day);
            } catch (JSONException e) {
                Logger.logJson(e);
            }
        }

        // Override defaults with the ones from settings, if present
        for (int i = 0; i < officeHoursFromSettings.length(); i++) {
            try {
                final int dayIndex = officeHoursFromSettings.getJSONObject(i).getInt("dayOfWeek");
                // Stores the input object itself, so any extra keys it carries are returned
                // unchanged in the result.
                officeHours.set(dayIndex, officeHoursFromSettings.getJSONObject(i));
            } catch (JSONException e) {
                Logger.logJson(e);
            }
        }

        // Orders the merged list, defaults included, from Monday to Sunday.
        ChannelUtil.sortSchedules(officeHours);
    }

    /**
     * Expects H:mm or HH:mm; a value with no colon or with non-numeric parts throws, and
     * buildDayViews does not catch it. For 17:00 the result is today's month and day at
     * 17:00:00.000, in the year held by the field above.
     */
    private Date parseTime(final String time) {
        final String[] hoursAndMinutes = time.split(":");
        final int hours = Integer.parseInt(hoursAndMinutes[0]);
        final int minutes = Integer.parseInt(hoursAndMinutes[1]);

        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.YEAR, year);

        return cal.getTime();
    }

    /**
     * Builds one row per officeHours position. The shared listeners are field initializers, so
     * they already exist when this runs during onCreate.
     */
    private void buildDayViews() {
        dayViews = new ArrayList<DayViews>();
        final LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < 7; i++) {
            // inflate
            final View listItem = inflater.inflate(R.layout.list_item_office_hours, dayHoursContainer, false);

            // gather views
            DayViews holder = new DayViews();
            holder.dayCheckBox = (SwitchCompat) listItem.findViewById(R.id.allow_bbm_chats);
            holder.dayHoursView = listItem.findViewById(R.id.day_hours);
            holder.startTimePicker = (DateTimePickerView) listItem.findViewById(R.id.start_time);
            holder.endTimePicker = (DateTimePickerView) listItem.findViewById(R.id.end_time);

            // for readability
            final SwitchCompat enableDayCheckBox = holder.dayCheckBox;
            final View dayHours = holder.dayHoursView;
            final DateTimePickerView startTime = holder.startTimePicker;
            final DateTimePickerView endTime = holder.endTimePicker;

            // set properties and listeners
            startTime.setMode(DateTimePickerView.MODE_TIME);
            endTime.setMode(DateTimePickerView.MODE_TIME);
            enableDayCheckBox.setOnClickListener(tagClickListener);
            startTime.setOnDateTimePickerViewChangeListener(pickerChangeListener);
            endTime.setOnDateTimePickerViewChangeListener(pickerChangeListener);
            // Each tag records the row position and which control it is, so the shared listeners
            // can find the day object and the opposite picker.
            enableDayCheckBox.setTag(new DayTimeTag(i, TimeSlotKind.AVAILABILITY));
            startTime.setTag(new DayTimeTag(i, TimeSlotKind.START));
            endTime.setTag(new DayTimeTag(i, TimeSlotKind.END));

            // set values
            final JSONObject day = officeHours.get(i);
            enableDayCheckBox.setText(dateSymbols.getShortWeekdays()[day.optInt("dayOfWeek", 0) + 1]); // java Calendar.DAY_OF_WEEK starts from 1, Sunday
            // Checked state and times are applied before dayCheckedListener is attached at the end
            // of this loop, so filling the row does not write back into officeHours.
            enableDayCheckBox.setChecked(day.optBoolean("available", false));
            dayHours.setVisibility(enableDayCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            startTime.setDate(parseTime(day.optString("startTime", defaultStartTime)));
            endTime.setDate(parseTime(day.optString("endTime", defaultEndTime)));

            // disallow invalid time ranges
            startTime.setMaxDateTime(previousMinute(endTime.getDate()));
            endTime.setMinDateTime(nextMinute(startTime.getDate()));

            // listen to view changes
            enableDayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
            // Clicking a picker records its tag before any change it produces;
            // pickerChangeListener depends on that order.
            startTime.setOnDateTimePickerViewClickListener(tagClickListener);
            endTime.setOnDateTimePickerViewClickListener(tagClickListener);

            // save
            dayViews.add(i, holder);
            dayHoursContainer.addView(listItem);
        }
    }

    /**
     * Shared by every row switch and picker; it only records which control was touched.
     */
    private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            selectedTag = (DayTimeTag) view.getTag();
        }
    };

    private final DateTimePickerView.OnDateTimeChangeListener pickerChangeListener = new DateTimePickerView.OnDateTimeChangeListener() {
        @Override
        public void onDateTimeChanged(final Date date) {
            try {
                // selectedTag still names the picker clicked last. Its position selects the
                // officeHours entry and its kind selects the key.
                final int day = selectedTag.dayIndex;
                final int which = selectedTag.kind;
                // Works on a copy made by serializing and reparsing, then replaces the list entry,
                // so the object previously in the list is not edited in place.
                final JSONObject updatedDay = new JSONObject(officeHours.get(day).toString());
                final String formatted = timeFormat.format(date);
                final DayViews dayView = dayViews.get(day);

                if (which == TimeSlotKind.START) {
                    updatedDay.put("startTime", formatted);
                    officeHours.set(day, updatedDay);
                    // Raises the end picker's floor to one minute after the new start; a start of
                    // 10:15 makes 10:16 the earliest end.
                    dayView.endTimePicker.setMinDateTime(nextMinute(date));
                } else if (which == TimeSlotKind.END) {
                    updatedDay.put("endTime", formatted);
                    officeHours.set(day, updatedDay);
                    // Lowers the start picker's ceiling to one minute before the new end. An end
                    // of 00:00 keeps 00:00, because previousMinute does not step back at midnight.
                    dayView.startTimePicker.setMaxDateTime(previousMinute(date));
                }

            } catch (Exception e) {
                Logger.logJson(e);
            }
        }
    };

    /**
     * Records the toggled switch's tag as the selection, shows or hides that day's time row, and
     * stores the new available flag in a copied day object.
     */
    private final SwitchCompat.OnCheckedChangeListener dayCheckedListener = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            try {
                selectedTag = (DayTimeTag) compoundButton.getTag();
                final int day = selectedTag.dayIndex;
                final View dayView = dayViews.get(day).dayHoursView;

                final JSONObject updatedDay = new JSONObject(officeHours.get(day).toString());
                dayView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                updatedDay.put("available", isChecked);

                officeHours.set(day, updatedDay);

            } catch (Exception e) {
                Logger.logJson(e);
            }
        }
    };

    /**
     * Returns the date one minute earlier, except at exactly 00:00 local time, where it returns
     * the same instant so the bound stays on the same date.
     */
    private static Date previousMinute(final Date date) {
        final long time = date.getTime();
        final long milliseconds;
        if (date.getHours() == 0 && date.getMinutes() == 0) {
            milliseconds = time;
        } else {
            milliseconds = time - 60L * 1000L;
        }
        return new Date(milliseconds);
    }

    /**
     * Returns the date one minute later; 09:00 becomes 09:01.
     */
    private static Date nextMinute(final Date date) {
        final long time = date.getTime();
        final long milliseconds;
        if (date.getHours() == 24 && date.getMinutes() == 0) {
            milliseconds = time;
        } else {
            milliseconds = time + 60L * 1000L;
        }
        return new Date(milliseconds);
    }

    /**
     * Views of one row, kept so listeners can reach a given day's hours row and opposite picker.
     */
    final class DayViews {
        SwitchCompat dayCheckBox;
        View dayHoursView;
        DateTimePickerView startTimePicker;
        DateTimePickerView endTimePicker;
    }

    /**
     * Set as the view tag of each row control: dayIndex is the officeHours position and kind is a
     * TimeSlotKind constant.
     */
    final class DayTimeTag {
        int dayIndex;
        int kind;

        DayTimeTag(final int dayIndex, final int kind) {
            this.dayIndex = dayIndex;
            this.kind = kind;
        }
    }

    /**
     * Int constants for the kinds of row control. AVAILABILITY tags the day switch, which neither
     * branch of pickerChangeListener handles.
     */
    private static final class TimeSlotKind {

        public static final int START = 1;
        public static final int END = 2;
        public static final int AVAILABILITY = 3;

        private static final int[] VALUES = new int[] {
                START,
                END,
                AVAILABILITY
        };

        protected TimeSlotKind() { }
    }
}
