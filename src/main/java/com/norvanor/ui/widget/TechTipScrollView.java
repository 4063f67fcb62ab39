/*
 * Wraps ScrollView so an IllegalArgumentException thrown while handling a touch is logged instead
 * of propagating out of the event dispatch.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.norvanor.log.Logger;

/**
 * Wrapper used to catch IllegalArgumentException in {@link ScrollView#onTouchEvent(MotionEvent)}
 */
public final class TechTipScrollView extends ScrollView {

    public TechTipScrollView(final Context context) {
        super(context);
    }

    public TechTipScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TechTipScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean consumeEvent = false;

        try {
            // The result of the normal touch handling is returned unchanged when no exception
            // occurs.
            consumeEvent = super.onTouchEvent(ev);
        } catch (final IllegalArgumentException exception) {
            Logger.info("TechTipScollView encountered a bad position ev is: " + ev.toString(),
                    new Object[0]);
        }

        // After an exception this stays false, so the event counts as not consumed and the view
        // keeps running.
        return consumeEvent;
    }
}
