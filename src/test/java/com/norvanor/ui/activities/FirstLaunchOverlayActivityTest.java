/*
 * Runs on the plain Android Application class and feeds the overlay touch events made with
 * MotionEvent.obtain. A release flips the ViewFlipper from page 0 to page 1, and a second release
 * finishes the screen. A press alone leaves page 0 showing.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstLaunchOverlayActivityTest {
    @Test
    public void eachReleaseShowsTheNextPageAndTheSecondPageCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstLaunchOverlayActivity.class);
        FirstLaunchOverlayActivity activity = Robolectric.buildActivity(FirstLaunchOverlayActivity.class, intent).setup().get();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        assertEquals(0, flipper.getDisplayedChild());

        // Times and coordinates are all 0; the action is the only thing the two tests vary.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, flipper.getDisplayedChild());
        assertFalse(activity.isFinishing());

        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTouchesLeaveThePageAlone() {
        // Built without an intent, so Robolectric supplies a default one.
        FirstLaunchOverlayActivity activity = Robolectric.buildActivity(FirstLaunchOverlayActivity.class).setup().get();
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
    }
}
