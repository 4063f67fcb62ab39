/*
 * Tests the two MessageDateFormatter entry points: isDifferentDay, which decides from the previous
 * message whether a message starts a new date header, and formatMessageTime, which turns a
 * timestamp in seconds into a header label relative to a given day. Every time is built in the
 * default time zone with the helper calendars, so the expectations do not depend on the zone the
 * tests run in.
 */
package com.norvanor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.norvanor.chat.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDateFormatterTest {
    /**
     * Message timestamps are in seconds, so the calendar's milliseconds are divided by 1000,
     * dropping any part of a second.
     */
    private static Message messageAt(Calendar when) {
        Message message = new Message();
        message.timestamp = when.getTimeInMillis() / 1000L;
        return message;
    }

    /**
     * clear resets every field, minutes, seconds and milliseconds included, so equal arguments
     * give equal instants; the month is zero-based, as the Calendar constants are.
     */
    private static Calendar day(int year, int month, int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hour, 0);
        return calendar;
    }

    @Test
    public void theFirstMessageAndEachNewDayStartADateHeader() {
        Message morning = messageAt(day(2024, Calendar.MARCH, 14, 9));
        Message evening = messageAt(day(2024, Calendar.MARCH, 14, 21));
        Message nextDay = messageAt(day(2024, Calendar.MARCH, 15, 8));

        // A null previous message stands for the first message in the list, which is expected to
        // get a header.
        assertTrue(MessageDateFormatter.isDifferentDay(morning, null));
        // Twelve hours apart on the same calendar day gives no header; the next line crosses
        // midnight and does, although 21:00 to 08:00 is only eleven hours.
        assertFalse(MessageDateFormatter.isDifferentDay(evening, morning));
        assertTrue(MessageDateFormatter.isDifferentDay(nextDay, evening));
    }

    @Test
    public void theSameDayOfMonthInAnotherMonthOrYearStartsADateHeader() {
        Message march = messageAt(day(2024, Calendar.MARCH, 14, 9));
        Message april = messageAt(day(2024, Calendar.APRIL, 14, 9));
        Message nextYear = messageAt(day(2025, Calendar.APRIL, 14, 9));

        // The day of month matches in both pairs, so these hold only if the comparison also takes
        // the month and the year into account.
        assertTrue(MessageDateFormatter.isDifferentDay(april, march));
        assertTrue(MessageDateFormatter.isDifferentDay(nextYear, april));
    }

    @Test
    public void headersReadTodayYesterdayWeekdayOrDate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar today = day(2024, Calendar.MARCH, 14, 12);

        // Labels are measured against the passed-in day, not the clock, so the results stay fixed:
        // the same day reads Today, the day before reads Yesterday even late in the evening, three
        // days back reads the weekday name, and an earlier year reads day, short month and year in
        // the default locale.
        assertEquals("Today", MessageDateFormatter.formatMessageTime(context, day(2024, Calendar.MARCH, 14, 7).getTimeInMillis() / 1000L, today));
        assertEquals("Yesterday", MessageDateFormatter.formatMessageTime(context, day(2024, Calendar.MARCH, 13, 23).getTimeInMillis() / 1000L, today));
        String weekday = MessageDateFormatter.formatMessageTime(context, day(2024, Calendar.MARCH, 11, 10).getTimeInMillis() / 1000L, today);
        assertEquals(new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault()).format(day(2024, Calendar.MARCH, 11, 10).getTime()), weekday);
        String lastYear = MessageDateFormatter.formatMessageTime(context, day(2023, Calendar.JULY, 2, 10).getTimeInMillis() / 1000L, today);
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault()).format(day(2023, Calendar.JULY, 2, 10).getTime()), lastYear);
    }
}
