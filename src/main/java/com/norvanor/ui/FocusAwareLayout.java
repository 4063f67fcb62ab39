package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal layout that holds an input field and its buttons, and hands key events before the
 * input method to its subclass (SearchEditText clears its focus on Back).
 */
public class FocusAwareLayout extends LinearLayout {
    public FocusAwareLayout(Context context) {
        super(context);
    }

    public FocusAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAwareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
