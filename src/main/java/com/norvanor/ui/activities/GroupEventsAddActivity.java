/*
 * Builds and submits one calendar event for a group from a form with a subject, a location, notes,
 * an all-day switch and start and end date and time pickers. Two Calendar fields hold the chosen
 * start and end. The picker listeners write into them, refresh the button labels, and re-run one
 * validity check that enables or disables the toolbar's save button and shows a notice. Changing
 * the start moves the end by the same amount, so the event length is kept. Saving sends the event
 * as JSON through the group store and closes the screen. Back and cancel both go through a discard
 * check that compares the form against the default times.
 */
package com.norvanor.ui.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupStore;
import com.norvanor.group.GroupService.Requests.RequestListAdd;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's state lives in the fields below. onCreate runs setupToolbar and creates both
 * calendars before any picker can be opened, because the listeners read the toolbar and the
 * calendars whenever they fire.
 */
public class GroupEventsAddActivity extends BaliGroupActivity
{
    protected EditText subjectField;
    protected EditText locationField;
    protected EditText notesField;
    protected SwitchCompat allDaySwitch;
    protected DatePickerDialog.OnDateSetListener startDateListener;
    protected DatePickerDialog.OnDateSetListener endDateListener;
    protected Button startDateButton;
    protected Button startTimeButton;
    protected Button endDateButton;
    protected Button endTimeButton;
    protected TextView invalidEndTimeNotice;
    /**
     * Holds the chosen start instant, which is the value that gets saved; the buttons only show
     * formatted copies of it. Seconds and milliseconds stay zero, because the defaults zero them
     * and no listener sets them.
     */
    protected Calendar startCalendar;
    /**
     * Holds the chosen end. The start listeners keep it in step with startCalendar, and the end
     * listeners change it on its own.
     */
    protected Calendar endCalendar;
    protected TimePickerDialog.OnTimeSetListener startTimeListener;
    protected TimePickerDialog.OnTimeSetListener endTimeListener;
    /**
     * Taken from Alaskaki.getUiModels() in onCreate rather than injected; the save button sends
     * the new event through it.
     */
    protected GroupStore requestManager;
    SafeValidator messageHelper;
    /**
     * The four saved fields are written when the all-day switch is turned on and read back when it
     * is turned off. Before the first switch-on they are zero.
     */
    protected int savedStartHour;
    protected int savedEndHour;
    private int savedStartMinute;
    private int savedEndMinute;
    /**
     * Mirrors the all-day switch. Each listener reads it to choose which end-time rule applies.
     */
    protected boolean allDay;
    protected LinearLayout rootLayout;
    protected ButtonToolbar toolbar;
    private ToolbarStyler actionBarHelper = null;

    /**
     * Registers an ActivityModule when the activity is constructed, before onCreate calls
     * getActivityComponent().inject(this).
     */
    public GroupEventsAddActivity() {
        register(new ActivityModule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_group_events_add);

        // Both calendars start at the current instant and are overwritten with the defaults
        // further down.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        requestManager = Alaskaki.getUiModels();

        this.rootLayout = (LinearLayout) findViewById(R.id.viewRoot);

        setupToolbar();

        this.subjectField = (EditText) findViewById(R.id.subjectField);
        // MaxLengthTextWatcher caps the subject and location at 1024 and the notes at 8500. Focus
        // goes to the subject so typing can start at once.
        MaxLengthTextWatcher.attach(this.subjectField, 1024);
        this.subjectField.requestFocus();

        this.locationField = (EditText) findViewById(R.id.locationField);
        MaxLengthTextWatcher.attach(this.locationField, 1024);

        this.notesField = (EditText) findViewById(R.id.notesField);
        MaxLengthTextWatcher.attach(this.notesField, 8500);

        this.allDaySwitch = (SwitchCompat) findViewById(R.id.allday_switch);

        // The end defaults to one hour after the default start, so the form opens in a valid
        // state. For example, a default start of 15:00 gives an end of 16:00.
        this.startCalendar.setTime(defaultStartTime());
        // Setting the zone after setTime keeps the same instant. It only fixes which zone the
        // HOUR_OF_DAY and DATE fields refer to.
        this.startCalendar.setTimeZone(TimeZone.getDefault());
        this.endCalendar.setTime(plusOneHour(defaultStartTime()));
        this.endCalendar.setTimeZone(TimeZone.getDefault());

        // Start date listener: it changes only the date of the start and shifts the end by the
        // same number of milliseconds, so the event length is kept.
        this.startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int day) {
                long oldStartTimestamp = GroupEventsAddActivity.this.startCalendar.getTimeInMillis();
                // set(year, month, day) leaves the hour and minute as they were. The month is
                // zero-based both in Calendar and in DatePickerDialog, so no conversion is needed.
                GroupEventsAddActivity.this.startCalendar.set(year, month, day);
                long newStartTimestamp = GroupEventsAddActivity.this.startCalendar.getTimeInMillis();
                // Example: moving a 15:00 start from the 10th to the 12th gives a delta of
                // 172800000 ms. An end of 16:00 on the 10th then becomes 16:00 on the 12th.
                long delta = newStartTimestamp - oldStartTimestamp;

                long endTimestamp = GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                GroupEventsAddActivity.this.endCalendar.setTimeInMillis(endTimestamp + delta);

                // Only the two date labels are refreshed here.
                GroupEventsAddActivity.this.endDateButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                        )
                );
                GroupEventsAddActivity.this.startDateButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.startCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                        )
                );

                // Every listener applies the same rule: the end may not be before the start, and
                // it may not lie in the past.
                boolean validTime = true;
                Date now = new Date(System.currentTimeMillis());
                // An all-day end sits at midnight, so it counts as current while less than one day
                // has passed since it. Example: at 14:00 on the 5th, an end at midnight of the 5th
                // is 14 hours back and passes. An end at midnight of the 4th is 38 hours back and
                // fails.
                if (GroupEventsAddActivity.this.allDay) {
                    long timeSince = now.getTime() - GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                    validTime = timeSince < DateUtils.DAY_IN_MILLIS
                            && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                } else {
                    // A timed event fails as soon as its end instant is earlier than now, even by
                    // one minute.
                    validTime = !GroupEventsAddActivity.this.endCalendar.getTime().before(now) && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                }
                // The save button follows the result, so an invalid time blocks saving without
                // showing a dialog.
                if (GroupEventsAddActivity.this.toolbar != null) {
                    GroupEventsAddActivity.this.toolbar.setPositiveButtonEnabled(validTime);
                }
                if (GroupEventsAddActivity.this.invalidEndTimeNotice != null) {
                    GroupEventsAddActivity.this.invalidEndTimeNotice.setVisibility(validTime ? View.GONE : View.VISIBLE);
                    // When the end is both before the start and in the past, only the
                    // end-before-start message is shown.
                    if (!validTime){
                        if (GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_time_notice);
                        } else if (GroupEventsAddActivity.this.endCalendar.getTime().before(now)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_end_time_notice);
                        }
                    }
                }
            }
        };

        // Start time listener: it sets the hour and minute of the start and moves the end by the
        // same delta.
        this.startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                long oldStartTimestamp = GroupEventsAddActivity.this.startCalendar.getTimeInMillis();
                GroupEventsAddActivity.this.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                GroupEventsAddActivity.this.startCalendar.set(Calendar.MINUTE, minute);
                long newStartTimestamp = GroupEventsAddActivity.this.startCalendar.getTimeInMillis();
                // Example: with a start of 15:00 and an end of 16:00, picking 15:30 gives a delta
                // of 30 minutes and an end of 16:30. Moving the start to 23:30 pushes the end to
                // 00:30 of the next day.
                long delta = newStartTimestamp - oldStartTimestamp;

                long endTimestamp = GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                GroupEventsAddActivity.this.endCalendar.setTimeInMillis(endTimestamp + delta);

                // The end date label is refreshed too, because a time shift can carry the end
                // across midnight, as in the 23:30 case.
                GroupEventsAddActivity.this.endDateButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                        )
                );
                GroupEventsAddActivity.this.endTimeButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                        )
                );
                GroupEventsAddActivity.this.startTimeButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.startCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                        )
                );

                // This is the same check and notice update as in the start date listener. It has
                // to run after the end has been shifted, so it judges the new end.
                boolean validTime;
                Date now = new Date(System.currentTimeMillis());
                if (GroupEventsAddActivity.this.allDay) {
                    long timeSince = now.getTime() - GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                    validTime = timeSince < DateUtils.DAY_IN_MILLIS
                            && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                } else {
                    validTime = !GroupEventsAddActivity.this.endCalendar.getTime().before(now) && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                }
                if (GroupEventsAddActivity.this.toolbar != null) {
                    GroupEventsAddActivity.this.toolbar.setPositiveButtonEnabled(validTime);
                }
                if (GroupEventsAddActivity.this.invalidEndTimeNotice != null) {
                    GroupEventsAddActivity.this.invalidEndTimeNotice.setVisibility(validTime ? View.GONE : View.VISIBLE);
                    if (!validTime){
                        if (GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_time_notice);
                        } else if (GroupEventsAddActivity.this.endCalendar.getTime().before(now)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_end_time_notice);
                        }
                    }
                }
            }
        };

        // End date listener: it changes only the end's date and leaves the start alone, so this is
        // one way the end can fall before the start.
        this.endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int day) {
                // The year, month and day are set one field at a time, and the end's hour and
                // minute are kept.
                GroupEventsAddActivity.this.endCalendar.set(Calendar.YEAR, year);
                GroupEventsAddActivity.this.endCalendar.set(Calendar.MONTH, month);
                GroupEventsAddActivity.this.endCalendar.set(Calendar.DATE, day);
                GroupEventsAddActivity.this.endDateButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                        )
                );
                // The end is checked again against the unchanged start and the current time.
                boolean validTime;
                Date now = new Date(System.currentTimeMillis());
                if (GroupEventsAddActivity.this.allDay) {
                    long timeSince = now.getTime() - GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                    validTime = timeSince < DateUtils.DAY_IN_MILLIS
                            && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                } else {
                    validTime = !GroupEventsAddActivity.this.endCalendar.getTime().before(now) && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                }
                if (GroupEventsAddActivity.this.toolbar != null) {
                    GroupEventsAddActivity.this.toolbar.setPositiveButtonEnabled(validTime);
                }
                if (GroupEventsAddActivity.this.invalidEndTimeNotice != null) {
                    GroupEventsAddActivity.this.invalidEndTimeNotice.setVisibility(validTime ? View.GONE : View.VISIBLE);
                    if (!validTime){
                        if (GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_time_notice);
                        } else if (GroupEventsAddActivity.this.endCalendar.getTime().before(now)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_end_time_notice);
                        }
                    }
                }
            }
        };

        // End time listener: it sets only the hour and minute of the end. The end date label is
        // left as it is, since this listener does not set the date.
        this.endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                GroupEventsAddActivity.this.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                GroupEventsAddActivity.this.endCalendar.set(Calendar.MINUTE, minute);
                GroupEventsAddActivity.this.endTimeButton.setText(
                        DateFormatUtils.formatDateTime(
                                GroupEventsAddActivity.this.getApplicationContext(),
                                GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                        )
                );

                // The end can become earlier than the start here, for example by picking 14:00 for
                // an end on the same day as a 15:00 start.
                boolean validTime;
                Date now = new Date(System.currentTimeMillis());
                if (GroupEventsAddActivity.this.allDay) {
                    long timeSince = now.getTime() - GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                    validTime = timeSince < DateUtils.DAY_IN_MILLIS
                            && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                } else {
                    validTime = !GroupEventsAddActivity.this.endCalendar.getTime().before(now) && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                }
                if (GroupEventsAddActivity.this.toolbar != null) {
                    GroupEventsAddActivity.this.toolbar.setPositiveButtonEnabled(validTime);
                }
                if (GroupEventsAddActivity.this.invalidEndTimeNotice != null) {
                    GroupEventsAddActivity.this.invalidEndTimeNotice.setVisibility(validTime ? View.GONE : View.VISIBLE);
                    if (!validTime){
                        if (GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_time_notice);
                        } else if (GroupEventsAddActivity.this.endCalendar.getTime().before(now)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_end_time_notice);
                        }
                    }
                }
            }
        };

        // Each picker button shows its part of the default. It opens a dialog seeded from the
        // matching calendar, so reopening a picker starts at the last chosen value.
        this.startDateButton = (Button) findViewById(R.id.startDatePicker);
        this.startDateButton.setText(
                DateFormatUtils.formatDateTime(
                        getApplicationContext(),
                        defaultStartTime().getTime(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                )
        );
        this.startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new DatePickerDialog(
                        GroupEventsAddActivity.this,
                        GroupEventsAddActivity.this.startDateListener,
                        GroupEventsAddActivity.this.startCalendar.get(Calendar.YEAR),
                        GroupEventsAddActivity.this.startCalendar.get(Calendar.MONTH),
                        GroupEventsAddActivity.this.startCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        this.startTimeButton = (Button) findViewById(R.id.startTimePicker);
        this.startTimeButton.setText(
                DateFormatUtils.formatDateTime(
                        getApplicationContext(),
                        defaultStartTime().getTime(),
                        DateUtils.FORMAT_SHOW_TIME
                )
        );
        this.startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Whether the picker uses a 12- or 24-hour layout follows the device setting from
                // DateFormat.is24HourFormat.
                new TimePickerDialog(
                        GroupEventsAddActivity.this,
                        GroupEventsAddActivity.this.startTimeListener,
                        GroupEventsAddActivity.this.startCalendar.get(Calendar.HOUR_OF_DAY),
                        GroupEventsAddActivity.this.startCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(GroupEventsAddActivity.this)
                ).show();
            }
        });

        this.endDateButton = (Button) findViewById(R.id.endDatePicker);
        this.endDateButton.setText(
                DateFormatUtils.formatDateTime(
                        getApplicationContext(),
                        plusOneHour(defaultStartTime()).getTime(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                )
        );
        this.endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Seeded from endCalendar, so the dialog shows the end as it is after any shift
                // made by the start listeners.
                new DatePickerDialog(
                        GroupEventsAddActivity.this,
                        GroupEventsAddActivity.this.endDateListener,
                        GroupEventsAddActivity.this.endCalendar.get(Calendar.YEAR),
                        GroupEventsAddActivity.this.endCalendar.get(Calendar.MONTH),
                        GroupEventsAddActivity.this.endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        this.endTimeButton = (Button) findViewById(R.id.endTimePicker);
        this.endTimeButton.setText(
                DateFormatUtils.formatDateTime(
                        getApplicationContext(),
                        plusOneHour(defaultStartTime()).getTime(),
                        DateUtils.FORMAT_SHOW_TIME
                )
        );
        this.endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new TimePickerDialog(
                        GroupEventsAddActivity.this,
                        GroupEventsAddActivity.this.endTimeListener,
                        GroupEventsAddActivity.this.endCalendar.get(Calendar.HOUR_OF_DAY),
                        GroupEventsAddActivity.this.endCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(GroupEventsAddActivity.this)
                ).show();
            }
        });

        // Looked up after the listeners are built but before any picker can be opened. The
        // listeners still skip the notice when it is null.
        this.invalidEndTimeNotice = (TextView) findViewById(R.id.invalid_end_time_notice);

        // Tapping empty space in the form hides the soft keyboard.
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("mLayoutRoot Clicked", GroupEventsAddActivity.class);
                UiUtils.hideSoftKeyboard(GroupEventsAddActivity.this);
            }
        });
        // All-day switch: it hides or shows the time buttons, moves both calendars to midnight or
        // back to the saved times, and then re-validates the way the picker listeners do.
        this.allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtils.hideSoftKeyboard(GroupEventsAddActivity.this);
                boolean validTime;
                if (isChecked) {
                    // INVISIBLE, unlike GONE, keeps the buttons' space in the layout.
                    GroupEventsAddActivity.this.startTimeButton.setVisibility(View.INVISIBLE);
                    GroupEventsAddActivity.this.endTimeButton.setVisibility(View.INVISIBLE);

                    // The hours and minutes are kept so that turning the switch off can put them back. While
                    // the switch is on, both calendars are held at midnight of their dates.
                    GroupEventsAddActivity.this.savedStartHour = GroupEventsAddActivity.this.startCalendar.get(Calendar.HOUR_OF_DAY);
                    GroupEventsAddActivity.this.savedEndHour = GroupEventsAddActivity.this.endCalendar.get(Calendar.HOUR_OF_DAY);
                    GroupEventsAddActivity.this.savedStartMinute = GroupEventsAddActivity.this.startCalendar.get(Calendar.MINUTE);
                    GroupEventsAddActivity.this.savedEndMinute = GroupEventsAddActivity.this.endCalendar.get(Calendar.MINUTE);

                    // Example: a start of 15:00 and an end of 16:00, both on the 5th, both become
                    // midnight of the 5th. The end then equals the start, which still passes the
                    // end-before-start test.
                    GroupEventsAddActivity.this.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    GroupEventsAddActivity.this.startCalendar.set(Calendar.MINUTE, 0);
                    GroupEventsAddActivity.this.endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    GroupEventsAddActivity.this.endCalendar.set(Calendar.MINUTE, 0);

                    // allDay is set only after the calendars have been changed. The check below
                    // reads it to pick the rule.
                    GroupEventsAddActivity.this.allDay = true;
                } else {
                    GroupEventsAddActivity.this.startTimeButton.setVisibility(View.VISIBLE);
                    GroupEventsAddActivity.this.endTimeButton.setVisibility(View.VISIBLE);

                    // Only the hour and minute are restored, so any dates chosen while the switch
                    // was on are kept. For example, 15:00 and 16:00 come back on the new dates.
                    GroupEventsAddActivity.this.startCalendar.set(Calendar.HOUR_OF_DAY, GroupEventsAddActivity.this.savedStartHour);
                    GroupEventsAddActivity.this.endCalendar.set(Calendar.HOUR_OF_DAY, GroupEventsAddActivity.this.savedEndHour);
                    GroupEventsAddActivity.this.startCalendar.set(Calendar.MINUTE, GroupEventsAddActivity.this.savedStartMinute);
                    GroupEventsAddActivity.this.endCalendar.set(Calendar.MINUTE, GroupEventsAddActivity.this.savedEndMinute);
                    GroupEventsAddActivity.this.startTimeButton.setText(
                            DateFormatUtils.formatDateTime(
                                    GroupEventsAddActivity.this.getApplicationContext(),
                                    GroupEventsAddActivity.this.startCalendar.getTimeInMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                            )
                    );
                    GroupEventsAddActivity.this.endTimeButton.setText(
                            DateFormatUtils.formatDateTime(
                                    GroupEventsAddActivity.this.getApplicationContext(),
                                    GroupEventsAddActivity.this.endCalendar.getTimeInMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                            )
                    );
                    GroupEventsAddActivity.this.allDay = false;
                }

                // The result can change with the switch. Example: at 14:00 on the 5th, a timed end
                // of 10:00 on the 5th fails. After switching on, the end is midnight of the 5th,
                // 14 hours back, and passes.
                Date now = new Date(System.currentTimeMillis());
                if (GroupEventsAddActivity.this.allDay) {
                    long timeSince = now.getTime() - GroupEventsAddActivity.this.endCalendar.getTimeInMillis();
                    validTime = timeSince < DateUtils.DAY_IN_MILLIS
                            && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                } else {
                    validTime = !GroupEventsAddActivity.this.endCalendar.getTime().before(now) && !GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar);
                }
                if (GroupEventsAddActivity.this.toolbar != null) {
                    GroupEventsAddActivity.this.toolbar.setPositiveButtonEnabled(validTime);
                }
                if (GroupEventsAddActivity.this.invalidEndTimeNotice != null) {
                    GroupEventsAddActivity.this.invalidEndTimeNotice.setVisibility(validTime ? View.GONE : View.VISIBLE);
                    if (!validTime){
                        if (GroupEventsAddActivity.this.endCalendar.before(GroupEventsAddActivity.this.startCalendar)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_time_notice);
                        } else if (GroupEventsAddActivity.this.endCalendar.getTime().before(now)) {
                            GroupEventsAddActivity.this.invalidEndTimeNotice.setText(R.string.group_events_end_time_notice);
                        }
                    }
                }
            }
        });

        // The result of this check is only logged here. Answers to permission requests with codes
        // 17 and 18 are handled in onRequestPermissionsResult.
        if (PermissionUtils.checkCalendarPermission(this, true)) {
            Logger.debug("GroupEventsAddActivity: Calendar permission granted");
        }
        else {
            Logger.debug("GroupEventsAddActivity: Calendar permission denied");
        }
    }

    /**
     * Logs every result. For request code 17 or 18, when every permission is granted, it calls
     * initializeGroupCalendar on the Alaskaki instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("GroupEventsAddActivity.onRequestPermissionsResult: requestCode=" +
                requestCode + " " +
                PermissionUtils.formatPermissionResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The warning is logged only when both arrays are empty. If just one array is empty, the
        // call still reaches the request-code check.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else if (requestCode == 17
                || requestCode == 18)
        {
            if (PermissionUtils.allPermissionsGranted(grantResults)) {
                Alaskaki.getInstance().initializeGroupCalendar();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through confirmDiscardChanges instead of super. That method finishes the
        // activity itself, either at once or from the dialog.
        confirmDiscardChanges();
    }

    /**
     * Wires the button toolbar: cancel asks before discarding, and save validates the form and
     * sends the event. It is called from onCreate before the date listeners are created; they read
     * the toolbar only when they run.
     */
    protected void setupToolbar() {
        this.toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        this.toolbar.setTitle(this.getResources().getString(R.string.group_events_edit));
        this.toolbar.setPositiveButtonLabel(this.getResources().getString(R.string.save));
        // The save button starts enabled because the default times are valid. The picker and
        // switch listeners change it afterwards.
        this.toolbar.setPositiveButtonEnabled(true);
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("headerActionBar Negative Button Clicked", GroupEventsAddActivity.class);
                // Cancel uses the same discard check as the back key.
                GroupEventsAddActivity.this.confirmDiscardChanges();
            }
        });

        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("headerActionBar Positive Button Clicked", GroupEventsAddActivity.class);

                JSONObject newEvent = new JSONObject();
                List<JSONObject> newEvents = new LinkedList<>();

                Date start = GroupEventsAddActivity.this.startCalendar.getTime();
                Date end = GroupEventsAddActivity.this.endCalendar.getTime();

                // The checks run in order: a blank subject first, then an end before the start. An
                // end in the past is kept out only by the disabled save button.
                if (UiUtils.isBlankText(GroupEventsAddActivity.this.subjectField)) {
                    GroupEventsAddActivity.this.showMessageDialog(R.string.group_event_no_subject_error_title, R.string.group_event_no_subject_error_info);
                } else if (end.before(start)) {
                    showMessageDialog(R.string.group_events_invalid_time, R.string.group_events_time_notice);
                } else {
                    try {
                        if (GroupEventsAddActivity.this.allDaySwitch.isChecked()) {
                            // An all-day event is sent with its end one day after midnight of its
                            // last day. Example: an all-day event on the 5th holds start and end
                            // at midnight of the 5th and is sent as ending at midnight of the 6th.
                            end = new Date(end.getTime() + DateUtils.DAY_IN_MILLIS);
                            start = new Date(start.getTime());
                        }

                        // The times go out as whole seconds since the epoch; dividing by 1000L
                        // drops the milliseconds, so 1700000000500 becomes 1700000000. All three
                        // text fields are trimmed.
                        newEvent.put("allDayEvent", GroupEventsAddActivity.this.allDaySwitch.isChecked())
                                .put("subject", GroupEventsAddActivity.this.subjectField.getText().toString().trim())
                                .put("location", GroupEventsAddActivity.this.locationField.getText().toString().trim())
                                .put("notes", GroupEventsAddActivity.this.notesField.getText().toString().trim())
                                .put("start", start.getTime() / 1000L)
                                .put("end", end.getTime() / 1000L);
                        newEvents.add(newEvent);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                    // The event goes in a one-element list with the type
                    // "groupCalendarAppointment" and the group's groupUri as its id. The screen
                    // closes right after sending, without waiting for a reply.
                    GroupEventsAddActivity.this.requestManager.sendRequest(new RequestListAdd(newEvents, "groupCalendarAppointment").setId(GroupEventsAddActivity.this.groupUri));
                    GroupEventsAddActivity.this.finish();
                }
            }
        });

        // The styler is kept in a field after it styles the toolbar; setupToolbarBack then wires
        // the toolbar's back behaviour.
        actionBarHelper = new ToolbarStyler(this, toolbar);
        actionBarHelper.applyButtonToolbarStyle(toolbar, false);
        setupToolbarBack(this.toolbar);
    }

    /**
     * Builds the default start: the next whole hour, kept within 09:00 to 16:00. At 14:37 it gives
     * 15:00 today. At 16:20 the next hour is 17:00, so it gives 09:00 tomorrow. At 03:10 it gives
     * 09:00 today. At 23:30 the next hour is 00:00 of the next day, which becomes 09:00 of that
     * day.
     */
    private static Date defaultStartTime() {
        Calendar calendar = Calendar.getInstance();
        // The hour is added before the minutes are zeroed, so any time within an hour rounds up to
        // the following hour; 14:00 exactly also gives 15:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 17) {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.add(Calendar.DATE, 1);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
        }
        return calendar.getTime();
    }

    /**
     * Adds one hour to start and zeroes seconds and milliseconds. For example, 16:00 gives 17:00,
     * and 23:00 gives 00:00 of the next day.
     */
    private static Date plusOneHour(Date start) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.HOUR, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * If any changes were made, confirm that the user would like to discard the edits.
     *
     * @return True if changes were made
     */
    protected final boolean confirmDiscardChanges() {
        // The form counts as changed when any text field has non-blank text, when the switch is
        // on, or when either calendar differs from its default in whole seconds. The callers here
        // ignore the returned flag.
        boolean isValueSet = false;

        if (!this.subjectField.getText().toString().trim().isEmpty()
                || !this.locationField.getText().toString().trim().isEmpty()
                || !this.notesField.getText().toString().trim().isEmpty()
                || this.allDaySwitch.isChecked()
                || this.startCalendar.getTimeInMillis() / 1000L != defaultStartTime().getTime() / 1000L
                || this.endCalendar.getTimeInMillis() / 1000L != plusOneHour(defaultStartTime()).getTime() / 1000L) {
            isValueSet = true;
        }

        if (isValueSet) {
            // In the dialog, the negative button discards the form and finishes the activity. The
            // positive button keeps editing and only dismisses the dialog.
            InfoDialog dialog = InfoDialog.newInstance(true);
            dialog.setTitle(R.string.group_event_discard_dialog_title)
                    .setFirstInfo(R.string.group_event_discard_dialog_message)
                    .setNegativeText(R.string.group_event_discard_dialog_discard_button)
                    .setPositiveText(R.string.group_event_discard_dialog_edit_button);
            dialog.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("Discard confirmation dialog negative Button Clicked", GroupEventsAddActivity.class);
                    dialog.dismiss();
                    GroupEventsAddActivity.this.finish();
                }
            };
            dialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("Discard confirmation dialog positive Button Clicked", GroupEventsAddActivity.class);
                    dialog.dismiss();
                }
            };
            dialog.showDialog(this);
        } else {
            // Nothing was entered, so the screen closes without asking.
            this.finish();
        }

        return isValueSet;
    }

    /**
     * Shows a title and a message with a single button. The positive button is hidden, and the
     * negative one carries the OK label.
     */
    protected final void showMessageDialog(int title, int message) {
        InfoDialog errorMessageDialog = InfoDialog.newInstance(false);
        errorMessageDialog.setTitle(title)
                .setFirstInfo(message);
        errorMessageDialog.showPositive = false;
        errorMessageDialog.setNegativeText(R.string.ok);
        errorMessageDialog.showDialog(this);
    }
}
