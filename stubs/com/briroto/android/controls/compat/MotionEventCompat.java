// Stand-in for the location-sharing SDK: motion event helpers.
package com.briroto.android.controls.compat;

import android.view.MotionEvent;

public final class MotionEventCompat {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
