/*
 * Picks window animations for an activity from two shared fields, where 0 means not chosen yet. On
 * pause, the exit type selects the animation pair passed to overridePendingTransition; on stop,
 * the enter type does the same with the reverse pair. A footer action bar in the layout turns an
 * unset exit type into zoom for both directions; otherwise an unset type becomes NONE. The fields
 * are never reset here, so the first choice sticks for later calls on this instance.
 */
package com.norvanor.ui;

import android.app.Activity;

import com.norvanor.R;
import com.norvanor.ui.base.ActivityLifecycleAdapter;

/**
 * Applies activity transition animations.
 * Activities can declare which exit and enter animations to use.
 */
public final class ActivityTransition extends ActivityLifecycleAdapter {
    public static final class TransitionType {
        public static final int ZOOM = 1;
        public static final int SLIDE = 2;
        public static final int NONE = 3;
        public static final int FADE = 4;
    }

    public int exitType; // Exit transition
    public int enterType; // Enter transition

    @Override
    public void onActivityPaused(Activity getActivity) {
        // This also overwrites enterType even if it was already set, so a footer-bar layout zooms
        // both ways unless an exit type was given first.
        if (getActivity.findViewById(R.id.footer_action_bar) != null && exitType == 0) {
            exitType = TransitionType.ZOOM;
            enterType = TransitionType.ZOOM;
        }

        if (exitType == 0) {
            exitType = TransitionType.NONE;
        }

        switch (exitType) {
            case TransitionType.ZOOM:
                getActivity.overridePendingTransition(R.anim.bottom_to_up, R.anim.zoom_out);
                break;
            case TransitionType.SLIDE:
                getActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_static);
                break;
            case TransitionType.FADE:
                getActivity.overridePendingTransition(0, 0);
                break;
            // NONE lands here and leaves whatever transition the system would run.
            default:
                break;
        }
    }

    @Override
    public void onActivityStopped(Activity getActivity) {
        if (enterType == 0) {
            enterType = TransitionType.NONE;
        }

        switch (enterType) {
            case TransitionType.ZOOM:
                getActivity.overridePendingTransition(R.anim.zoom_in, R.anim.up_to_bottom);
                break;
            case TransitionType.SLIDE:
                getActivity.overridePendingTransition(R.anim.slide_static, R.anim.slide_out_to_right);
                break;
            case TransitionType.FADE:
                getActivity.overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }
}
