/*
 * Lets the user view and edit an existing group calendar event, using the form from
 * GroupEventsAddActivity. onCreate finishes at once unless the intent carries a non-empty
 * eventUri; otherwise it sends a request to clear the event's splat. While the screen is resumed,
 * reloadHelper fills the form from the stored event. The toolbar's positive button checks the
 * input and sends the edit. The negative button and Back both run discardHelper, which compares
 * the form with the stored event and then either finishes or asks whether to discard the changes.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.group.GroupEventsUpcomingEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEventDetailsActivity extends GroupEventsAddActivity {
    /**
     * Read from the intent in onCreate. Every lookup uses it, and so do the clear request and the
     * edit request.
     */
    private String eventUri;
    /**
     * Started in onResume and stopped in onPause. Each evaluate call overwrites every form field
     * with the stored event's values.
     */
    private final ObservableMonitor reloadHelper = new ObservableMonitor() {

        @Override
        public final void evaluate() {
            final GroupEventsUpcomingEntity existingEvent = requestManager.getGroupEventUpcoming(eventUri, groupUri);

            // If the event is not found, the form is left untouched.
            if(existingEvent != null) {
                // Fill in the fields
                subjectField.setText(existingEvent.subject);
                locationField.setText(existingEvent.location);
                // The notes come from the event's calendar appointment. The change check and the
                // save both use this same field.
                notesField.setText(requestManager.getGroupCalendarAppointment(existingEvent.uri,groupUri).notes);
                allDaySwitch.setChecked(existingEvent.allDayEvent);

                // start and end are stored in seconds. The L suffix makes the multiplication by
                // 1000 produce a long millisecond value.
                Date startDate = new Date(existingEvent.start * 1000L);
                Date endDate = new Date(existingEvent.end * 1000L);
                // All-day events are shifted for display by the same helper that the discard check
                // uses and that the save step reverses.
                if (existingEvent.allDayEvent) {
                    applyTimeZoneOffset(startDate,true);
                    applyTimeZoneOffset(endDate,false);
                }
                startCalendar.setTime(startDate);
                endCalendar.setTime(endDate);
                // The date buttons show the year and an abbreviated month; the time buttons show
                // only the time.
                startDateButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(), startCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                startTimeButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(), startCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
                endDateButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(), endCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                endTimeButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(), endCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
            }
        }
    };

    /**
     * Shifts date in place by the GMT offset, which is zero, minus the device zone's current
     * offset; an end date also moves back one day. In a zone at +2 hours, an all-day start stored
     * as midnight GMT becomes midnight local. An end stored as midnight GMT on the 6th becomes
     * midnight local on the 5th.
     */
    private static void applyTimeZoneOffset(Date date,boolean start) {
        //populate time with AllDay compensation offset
        long gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        long allDayOffset = TimeZone.getTimeZone("GMT").getOffset(System.currentTimeMillis()) - gmtOffset;
        if (start) {
            date.setTime(date.getTime()+allDayOffset);
        } else {
            date.setTime(date.getTime()+allDayOffset-DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * Run by the negative button and by Back. If any field differs from the stored event, it shows
     * a dialog with a discard button and a keep-editing button. If nothing differs, it finishes at
     * once.
     */
    private final ConditionalMonitor discardHelper = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() {
            // The comparison runs only when exists is not MAYBE. Otherwise this returns false
            // without showing a dialog or finishing.
            boolean beginEdit = true;
            final GroupEventsUpcomingEntity existingEvent = requestManager.getGroupEventUpcoming(eventUri, groupUri);
            DateFormat format = android.text.format.DateFormat.getDateFormat(GroupEventDetailsActivity.this);

            if (existingEvent.exists != TriState.MAYBE) {
                boolean hasChanged = false;
                // Shifted the same way as in reloadHelper, so unchanged all-day dates compare as
                // equal.
                Date startDate = new Date(existingEvent.start * 1000L);
                Date endDate = new Date(existingEvent.end * 1000L);
                if (existingEvent.allDayEvent) {
                    applyTimeZoneOffset(endDate, false);
                    applyTimeZoneOffset(startDate, true);
                }
                // Field text is trimmed before comparing, so spaces around a value are ignored.
                // The checks stop at the first difference found.
                if (!subjectField.getText().toString().trim().equals(existingEvent.subject)) {
                    hasChanged=true;
                } else if (!locationField.getText().toString().trim().equals(existingEvent.location)) {
                    hasChanged=true;
                } else if (!notesField.getText().toString().trim().equals(requestManager.getGroupCalendarAppointment(existingEvent.uri,groupUri).notes)) {
                    hasChanged=true;
                } else if (allDaySwitch.isChecked() != existingEvent.allDayEvent) {
                    hasChanged=true;
                } else if (existingEvent.allDayEvent && !format.format(startCalendar.getTime()).equals(format.format(startDate))) {

                    // For all-day events the dates are compared as short date strings in the
                    // device's format, so only a change of day counts.
                    hasChanged=true;
                } else if (existingEvent.allDayEvent && !format.format(endCalendar.getTime()).equals(format.format(endDate))) {

                    hasChanged=true;
                } else if (!existingEvent.allDayEvent && !startCalendar.getTime().equals(startDate)) {

                    // For timed events the full Date values must match, down to the millisecond.
                    hasChanged=true;
                    //Date OR time has changed
                } else if (!existingEvent.allDayEvent && !endCalendar.getTime().equals(endDate)) {

                    hasChanged=true;
                    //Date OR time has changed
                }
                if (hasChanged) {
                    InfoDialog dialog = InfoDialog.newInstance(true);
                    InfoDialog configured = dialog.setTitle(R.string.group_event_discard_dialog_title)
                            .setFirstInfo(R.string.group_event_discard_dialog_message)
                            .setNegativeText(R.string.group_event_discard_dialog_discard_button)
                            .setPositiveText(R.string.group_event_discard_dialog_edit_button);
                    // Discard finishes the activity, while keep editing only dismisses the dialog.
                    configured.negativeListener = new GroupEventDiscardClickListener(GroupEventDetailsActivity.this);
                    configured.positiveListener = new GroupEventKeepEditingClickListener(GroupEventDetailsActivity.this);
                    dialog.showDialog(GroupEventDetailsActivity.this);
                } else {
                    //Nothing has changed.
                    finish();
                }
            } else {
                beginEdit = false;
            }
            return beginEdit;
        }
    };


    @Override
    public void onCreate (Bundle savedInstanceState) {
        /* Ensure that an eventUri has been specified in the intent */
        Intent intent = getIntent();
        eventUri = intent.getStringExtra("eventUri");
        // super.onCreate and the clear request run only when finishIfFalse returns false.
        if (!UiUtils.finishIfFalse(this, eventUri != null && !eventUri.isEmpty(), "No Event ID specified in Intent")) {
            super.onCreate(savedInstanceState);
            // Sent on every create, including when the activity is recreated.
            requestManager.sendRequest(new GroupService.Requests.GroupClearSplatEventUpcoming(eventUri, groupUri));
        }
    }

    @Override
    protected final void setupToolbar() {
        // Runs the base setup first, then sets this screen's handlers on the toolbar buttons.
        super.setupToolbar();

        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("headerActionBar Negative Button Clicked", GroupEventDetailsActivity.class);
                discardHelper.start();
            }
        });
        toolbar.setPositiveButtonOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("headerActionBar Positive Button Clicked", GroupEventDetailsActivity.class);
                GroupEventsUpcomingEntity existingEvent = requestManager.getGroupEventUpcoming(eventUri, groupUri);
                // Nothing happens if the stored event cannot be found.
                if (existingEvent != null) {
                    String subject = subjectField.getText().toString().trim();
                    String location = locationField.getText().toString().trim();
                    String notes = notesField.getText().toString().trim();
                    boolean allDay = allDaySwitch.isChecked();
                    Date startTime = startCalendar.getTime();
                    Date endTime = endCalendar.getTime();
                    JSONObject args = new JSONObject();
                    List<JSONObject> list = new LinkedList<>();
                    boolean valid = true;

                    /* Verify and send Calendar Edit request */
                    if (TextUtils.isEmpty(subject)) {
                        // An empty or whitespace-only subject is rejected first, then an end time
                        // before the start. Each case shows a dialog and keeps the screen open.
                        showMessageDialog(R.string.group_event_no_subject_error_title,
                                R.string.group_event_no_subject_error_info);
                        valid = false;
                    } else if (endTime.before(startTime)) {
                        showMessageDialog(R.string.group_events_invalid_time, R.string.group_events_time_notice);
                        valid = false;
                    }

                    //Send request to edit the calendar
                    if (valid) {
                        try {
                            // Undoes the time zone and one-day shifts used for display: an all-day
                            // end shown on the 5th is sent as the 6th.
                            long allDayOffset = TimeZone.getTimeZone("GMT").getOffset(System.currentTimeMillis())
                                    - TimeZone.getDefault().getOffset(System.currentTimeMillis());
                            // In a zone at +2 hours, allDayOffset is -2 hours, so a start
                            // displayed as midnight local is sent as midnight GMT.
                            Date actualStartTime = allDay ? new Date(startTime.getTime() - allDayOffset) : startTime;
                            Date actualEndTime = allDaySwitch.isChecked() ? new Date(endTime.getTime() + DateUtils.DAY_IN_MILLIS - allDayOffset) : endTime;
                            args.put("uri", eventUri);
                            args.put("subject", subject);
                            args.put("location", location);
                            args.put("notes", notes);
                            args.put("allDayEvent", allDay);
                            // Times are sent as whole seconds, and the integer division drops the
                            // milliseconds.
                            args.put("start", actualStartTime.getTime() / 1000);
                            args.put("end", actualEndTime.getTime() / 1000);
                            list.add(args);
                            // The edited event is sent as a one-item list change of type
                            // groupCalendarAppointment, addressed to this group.
                            requestManager.sendRequest(GroupStore.DefaultGroupListener
                                    .requestListChange(list, "groupCalendarAppointment")
                                    .setId(groupUri));
                        } catch (JSONException e) {
                            // A JSON error is logged, and the screen still closes below.
                            Logger.error(e);
                        }
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The form is reloaded only between onResume and onPause.
        reloadHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        reloadHelper.stop();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so discardHelper alone decides whether the screen finishes or the
        // discard dialog appears.
        discardHelper.start();
    }
}
