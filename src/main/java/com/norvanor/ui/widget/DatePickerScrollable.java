/*
 * Makes a DatePicker usable inside a scrolling container. On each new touch it asks its parent not
 * to intercept the gesture, so a scroll over the picker reaches it instead of moving the
 * container.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

/**
 * {@link DatePicker} widget that allows for scrolling interception when in a scrolling view.
 */
public class DatePickerScrollable extends DatePicker {

    public DatePickerScrollable(final Context context) {
        this(context, null);
    }

    public DatePickerScrollable(final Context context, final AttributeSet attrs) {
        // The two-argument form supplies the platform date picker style as the default attribute,
        // matching what a plain DatePicker would use.
        this(context, attrs, android.R.attr.datePickerStyle);
    }

    public DatePickerScrollable(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getActionMasked();

        // Only the down event, which starts a gesture, sends the request.
        if (action == MotionEvent.ACTION_DOWN) {
            final ViewParent parent = getParent();

            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning false means this view never takes the events itself, so they still reach its
        // child views.
        return false;
    }

}
