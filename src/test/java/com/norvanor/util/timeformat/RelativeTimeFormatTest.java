/*
 * Checks the three RelativeTimeFormat factories (relative, today/yesterday and expiry) against a
 * fixed "now" of 14:30 today built by todayAt. Each check reads the text of the FormattedResult,
 * and one check also reads nextUpdateMillis. Times of day are compared with DateFormatUtils output
 * rather than literals, so those checks follow the locale's clock format.
 */
package com.norvanor.util.timeformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import com.norvanor.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelativeTimeFormatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a timestamp for today in the default time zone at the given hour and minute, zeroing
     * seconds and millis so the differences used in the tests are exact.
     */
    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void messageTimesReadAsMinutesAgoAndRefreshOnTheMinute() {
        long now = todayAt(14, 30);
        RelativeTimeFormat format = RelativeTimeFormat.getRelativeFormat();

        RelativeTimeFormat.FormattedResult justNow = format.format(context, now - 30_000L, now);
        assertEquals("Just now", justNow.text);
        // At 30 seconds old the text is due to change after 30 000 ms, the moment the message
        // turns a full minute old.
        assertEquals(30_000L, justNow.nextUpdateMillis);

        // 90 seconds reads as 1 minute: elapsed time is counted in whole minutes downward, not
        // rounded to 2.
        assertEquals("1 minute ago", format.format(context, now - 90_000L, now).text);
        assertEquals("5 minutes ago", format.format(context, now - 5 * DateUtils.MINUTE_IN_MILLIS, now).text);
    }

    @Test
    public void earlierTodayAndYesterdayShowTheTimeOfDay() {
        long now = todayAt(14, 30);
        long morning = todayAt(9, 5);
        String time = DateFormatUtils.formatDateTime(context, morning, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM);
        // Only the hour and minute digits are asserted, because the rest of the string varies with
        // the locale's time format.
        assertTrue(time, time.contains("9") && time.contains("05"));
        assertEquals(time, RelativeTimeFormat.getRelativeFormat().format(context, morning, now).text);

        // Exactly one day earlier, so the today/yesterday format puts "Yesterday at" before the
        // same time-of-day string.
        long yesterdayMorning = morning - DateUtils.DAY_IN_MILLIS;
        assertEquals("Yesterday at " + time,
                RelativeTimeFormat.getTodayYesterdayFormat().format(context, yesterdayMorning, now).text);
    }

    @Test
    public void expiryTimesRoundUpToWholeMinutes() {
        long now = todayAt(14, 30);
        RelativeTimeFormat expiry = RelativeTimeFormat.getExpiryFormat();
        // 1 h 1 min 1 s ahead reads as 1 h 2 min, because leftover seconds round the minutes up.
        assertEquals("1 h 2 min left", expiry.format(context, now + DateUtils.HOUR_IN_MILLIS + 61_000L, now).text);
        // A time only 1 ms in the past already counts as expired.
        assertEquals(context.getString(com.norvanor.R.string.briroto_expired), expiry.format(context, now - 1L, now).text);
    }

    @Test
    public void underAMinuteLeftReadsAsLessThanAMinute() {
        long now = todayAt(14, 30);
        // Below a minute the round-up rule is not applied; the separate
        // briroto_expires_in_less_than_a_minute string is shown instead of 1 min.
        assertEquals(context.getString(com.norvanor.R.string.briroto_expires_in_less_than_a_minute),
                RelativeTimeFormat.getExpiryFormat().format(context, now + 30_000L, now).text);
    }
}
