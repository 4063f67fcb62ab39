package com.norvanor.ui;

import android.app.Activity;

import com.norvanor.R;
import com.norvanor.ui.base.ActivityLifecycleAdapter;

/**
 * Slides a child screen in from the right when it opens and out to the right when it finishes.
 * Screens may replace any of the four animations before they are created.
 */
public class ActivityModule extends ActivityLifecycleAdapter {
    public int enterCreateAnim = R.anim.slide_in_from_right;
    public int exitCreateAnim = R.anim.slide_static;
    public int enterFinishAnim = R.anim.slide_static;
    public int exitFinishAnim = R.anim.slide_out_to_right;

    @Override
    public void onActivityCreated(Activity activity) {
        activity.overridePendingTransition(enterCreateAnim, exitCreateAnim);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.isFinishing()) {
            activity.overridePendingTransition(enterFinishAnim, exitFinishAnim);
        }
    }
}
