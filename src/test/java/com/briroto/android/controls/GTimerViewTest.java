/*
 * Runs the timer view in a Robolectric activity with a clock the test sets by hand. The first test
 * sets an end time, moves the clock forward and idles the main looper for one second so the view's
 * tick recomputes the time left. The second test asks for a duration above the dial's largest mark
 * and expects it to be clamped there. The view reads time only from `now`, so each step changes
 * `now` before idling the looper.
 */
package com.briroto.android.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GTimerViewTest
{
    /**
     * Fake current time in milliseconds, read by the provider below. The tests move it forward
     * directly instead of waiting.
     */
    private long now = 1_000_000L;

    @Test
    public void aSharesTimerCountsDownToItsEnd()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GTimerView timer = new GTimerView(activity);
        activity.setContentView(timer);
        // Set before a mode is chosen, so that setModifyMode measures from `now` and not from the
        // real clock.
        timer.setTimeProvider(new GTimerView.TimeProvider() {
            @Override
            public long currentTime() {
                return now;
            }
        });

        // A share running for five more minutes.
        timer.setModifyMode(now + 300_000L);
        // The end time of 1_300_000 minus now of 1_000_000 leaves 300_000 ms.
        assertEquals(300_000, timer.getDuration());
        assertEquals(now + 300_000L, timer.getExpireTime());

        // Two minutes on, the next tick shows three minutes left.
        now += 120_000L;
        // Idling for one second lets the next tick run; until it does, the duration still reads
        // the old value. With now at 1_120_000 and the end at 1_300_000, 180_000 ms are left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(180_000, timer.getDuration());

        // Past the end, nothing is left.
        now += 200_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Now is 1_320_000, which is 20_000 past the end, and the result is expected to be zero
        // rather than negative.
        assertEquals(0, timer.getDuration());
    }

    @Test
    public void aChosenDurationIsCappedAtTheDialsLongestMark()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GTimerView timer = new GTimerView(activity);
        // Integer.MAX_VALUE is above every mark, so reading the duration back gives the longest
        // mark itself.
        timer.setDurationMode(Integer.MAX_VALUE);
        int longest = timer.getDuration();
        // One minute more than the longest mark must still read back as the longest mark.
        timer.setDurationMode(longest + 60_000);
        assertEquals(longest, timer.getDuration());
    }
}
