/*
 * Ties the background of a LinearLayout to its activated state: the selection colour while
 * activated, the default list item drawable otherwise.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norvanor.R;

/**
 * A LinearLayout which allows for changing the background while it's activated
 */
public class CheckableLinearLayout extends LinearLayout {

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // The background is set on every call, including repeats of the same state, and replaces
        // any background given in XML.
        if (activated) {
            setBackgroundResource(R.color.selection_and_info);
        } else {
            setBackgroundResource(R.drawable.list_item_default_background);
        }
    }
}
