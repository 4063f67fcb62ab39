/*
 * Sets its content either from a layout resource id passed as an intent extra or from an empty
 * FrameLayout given its own view id, then requests the activity component.
 */
package com.norvanor.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public class BBMFragmentTestActivity extends BaliWatchedActivity {
    private int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("EXTRA_LAYOUT_RES_ID")) {
            setContentView(getIntent().getIntExtra("EXTRA_LAYOUT_RES_ID", -1));
        } else {
            FrameLayout container = new FrameLayout(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // generateViewId returns an id that does not clash with ids generated from
                // resources.
                containerId = View.generateViewId();
            } else {
                // Fixed fallback id where View.generateViewId is unavailable
                containerId = 305419896;
            }
            container.setId(containerId);
            setContentView(container);
        }
        getActivityComponent();
    }
}
