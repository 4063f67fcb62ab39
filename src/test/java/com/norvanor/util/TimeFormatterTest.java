/*
 * Checks the time texts against the English strings, with the given times in seconds since the
 * epoch.
 */
package com.norvanor.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusTimesInSecondsReadRelativeToNow() {
        long nowSeconds = System.currentTimeMillis() / 1000;
        // 300 seconds back reads as five minutes ago; 10 seconds back reads as Just now.
        assertEquals("5 minutes ago", TimeFormatter.formatTimestamp(context, nowSeconds - 300));
        assertEquals("Just now", TimeFormatter.formatRelativeTime(context, nowSeconds - 10));
    }

    @Test
    public void timeLeftIsShownInHoursAndMinutes() {
        // 3720 seconds is 3600 + 120, which is one hour and two minutes.
        assertEquals("1 h 2 min left", TimeFormatter.formatSeconds(context, 3720));
    }
}
