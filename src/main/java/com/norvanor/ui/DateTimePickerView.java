/*
 * Keeps the shown moment in one Calendar and rewrites the text from it, in the device's date and
 * time formats, whenever the mode or value changes. A tap opens the date picker, or only the time
 * picker in MODE_TIME. In MODE_DATE_TIME the time picker follows the date picker and starts from
 * the date chosen. Choices are made on a copy of the value. Only apply clamps them to the bounds,
 * stores them and notifies the change listener, so dismissing a dialog changes nothing.
 */
package com.norvanor.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a date, a time or both, and lets the user change it in the platform's picker dialogs.
 * A tap first reaches the click listener, then opens the pickers; the value chosen is kept within
 * the min and max set and passed to the change listener.
 */
public class DateTimePickerView extends AppCompatTextView {
    /**
     * setMode takes any int unchecked; a value other than MODE_DATE or MODE_TIME, such as 5, acts
     * as MODE_DATE_TIME in the text and in the pickers.
     */
    public static final int MODE_DATE_TIME = 0;
    public static final int MODE_DATE = 1;
    public static final int MODE_TIME = 2;

    public interface OnDateTimeChangeListener {
        void onDateTimeChanged(Date date);
    }

    private int mode = MODE_DATE_TIME;
    private final Calendar value = Calendar.getInstance();
    private Date minDateTime;
    private Date maxDateTime;
    private OnDateTimeChangeListener changeListener;
    private View.OnClickListener clickListener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnClickListener on this view would replace this listener and stop the pickers
        // opening; setOnDateTimePickerViewClickListener adds a listener that runs before them
        // instead.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                if (mode == MODE_TIME) {
                    pickTime();
                } else {
                    pickDate();
                }
            }
        });
        // Field initializers have run by this point, so the text starts as the current date and
        // time in MODE_DATE_TIME.
        refreshText();
    }

    public void setMode(int mode) {
        this.mode = mode;
        refreshText();
    }

    public Date getDate() {
        return value.getTime();
    }

    public void setDate(Date date) {
        value.setTime(date);
        refreshText();
    }

    /**
     * Bounds apply only to later picks; the current value is not clamped when a bound is set, and
     * null removes the bound.
     */
    public void setMinDateTime(Date minDateTime) {
        this.minDateTime = minDateTime;
    }

    public void setMaxDateTime(Date maxDateTime) {
        this.maxDateTime = maxDateTime;
    }

    public void setOnDateTimePickerViewChangeListener(OnDateTimeChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnDateTimePickerViewClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    private void pickDate() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = (Calendar) value.clone();
                // The copy keeps its hour and minute; the month is zero-based in both the picker
                // and Calendar.
                picked.set(year, month, dayOfMonth);
                if (mode == MODE_DATE) {
                    apply(picked);
                } else {
                    // If the time dialog is then dismissed, the date just picked is dropped as
                    // well, since nothing has been applied yet.
                    pickTime(picked);
                }
            }
        }, value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime() {
        pickTime(value);
    }

    private void pickTime(final Calendar base) {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Cloned so that the base, which may be the stored value itself, stays untouched
                // until apply; the base's seconds and milliseconds are kept.
                Calendar picked = (Calendar) base.clone();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                apply(picked);
            }
        }, base.get(Calendar.HOUR_OF_DAY), base.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }

    private void apply(Calendar picked) {
        Date date = picked.getTime();
        // The min bound is checked first. With a min of 9:00, a pick of 8:30 becomes 9:00, and the
        // listener receives that clamped date, the same one stored.
        if (minDateTime != null && date.before(minDateTime)) {
            date = minDateTime;
        } else if (maxDateTime != null && date.after(maxDateTime)) {
            date = maxDateTime;
        }
        setDate(date);
        if (changeListener != null) {
            changeListener.onDateTimeChanged(date);
        }
    }

    /**
     * Runs from the constructor, setMode and setDate; the formats are fetched each time, so the
     * text follows the device's current locale and 12/24-hour setting.
     */
    private void refreshText() {
        Date date = value.getTime();
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(getContext());
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
        if (mode == MODE_TIME) {
            setText(timeFormat.format(date));
        } else if (mode == MODE_DATE) {
            setText(dateFormat.format(date));
        } else {
            setText(dateFormat.format(date) + " " + timeFormat.format(date));
        }
    }
}
