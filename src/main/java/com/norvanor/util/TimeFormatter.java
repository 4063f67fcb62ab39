package com.norvanor.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.norvanor.util.timeformat.RelativeTimeFormat;
import com.norvanor.util.timeformat.TimeStringCache;

/**
 * Formats message, status and event times for display. Single times are given in seconds since
 * the epoch and go through TimeStringCache, so the text refreshes as time passes; ranges are given
 * in milliseconds.
 */
public final class TimeFormatter {
    private static final int RANGE_DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

    private TimeFormatter() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    /**
     * "Just now", "x minutes ago", the time of day earlier today, the weekday within a week, else
     * the date.
     */
    public static String formatTimestamp(Context context, long seconds) {
        return TimeStringCache.getInstance().getFormattedTime(context, seconds, RelativeTimeFormat.getRelativeFormat());
    }

    public static String formatRelativeTime(Context context, long seconds) {
        return formatTimestamp(context, seconds);
    }

    /**
     * The time of day for times earlier today, else the date.
     */
    public static String formatTime(Context context, long seconds) {
        return TimeStringCache.getInstance().getFormattedTime(context, seconds, RelativeTimeFormat.getTimeOnlyFormat());
    }

    public static String formatMessageTime(Context context, long seconds) {
        return formatTime(context, seconds);
    }

    /**
     * The time of day earlier today, the weekday and time within a week, else the date.
     */
    public static String format(Context context, long seconds) {
        return TimeStringCache.getInstance().getFormattedTime(context, seconds, RelativeTimeFormat.getTimeAndDateFormat());
    }

    /**
     * "Today at", "Yesterday at" with the time, else the date.
     */
    public static String formatDate(Context context, long seconds) {
        return TimeStringCache.getInstance().getFormattedTime(context, seconds, RelativeTimeFormat.getTodayYesterdayFormat());
    }

    /**
     * The time left until now plus the given seconds, in hours and minutes.
     */
    public static String formatSeconds(Context context, long seconds) {
        long now = currentTimeMillis();
        return RelativeTimeFormat.getExpiryFormat().format(context, now + seconds * DateUtils.SECOND_IN_MILLIS, now).text;
    }

    public static String formatTimeRange(Context context, long startMillis, long endMillis) {
        return DateUtils.formatDateRange(context, startMillis, endMillis, RANGE_DATE_FLAGS | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatAllDayRange(Context context, long startMillis, long endMillis) {
        return DateUtils.formatDateRange(context, startMillis, endMillis, RANGE_DATE_FLAGS);
    }

    public static String formatDayRange(Context context, long startMillis, long endMillis) {
        return formatAllDayRange(context, startMillis, endMillis);
    }
}
