/*
 * Makes a TimePicker usable inside a scrolling container. When a gesture starts, it asks its
 * parent not to intercept the touch stream, so scrolling over the picker's wheels moves the picker
 * instead of the container.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

/**
 * {@link TimePicker} widget that allows for scrolling interception when in a scrolling view.
 */
public class TimePickerScrollable extends TimePicker {

    public TimePickerScrollable(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerScrollable(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerScrollable(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getActionMasked();

        // The request is made once per gesture, on the initial down event.
        if (action == MotionEvent.ACTION_DOWN) {
            final ViewParent parent = getParent();

            if (parent != null) {
                // This lasts only for the current gesture, which is why each new down event sends
                // it again.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // The picker itself never intercepts, so its child views still receive every event.
        return false;
    }

}
