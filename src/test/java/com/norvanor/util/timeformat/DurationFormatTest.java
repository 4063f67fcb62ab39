/*
 * Checks that DurationFormat.formatDuration turns seconds into a minutes:seconds string, and that
 * Robolectric loads the app's compiled string resources.
 */
package com.norvanor.util.timeformat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DurationFormatTest
{
    @Test
    public void formatsMinutesAndSecondsWithoutWrappingIntoHours()
    {
        assertEquals("00:07", DurationFormat.formatDuration(7));
        // 3725 s is 62 min 5 s, so minutes keep counting past 60 instead of rolling into an hour
        // field; a negative input gives the placeholder --:-- instead.
        assertEquals("62:05", DurationFormat.formatDuration(3725));
        assertEquals("--:--", DurationFormat.formatDuration(-1));
    }

    @Test
    public void runsOnTheBuiltResources()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Norvanor", context.getString(R.string.app_name));
    }
}
