package com.norvanor.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats single instants with the platform's DateUtils and tells whether a time falls today or
 * yesterday. Flags are the DateUtils FORMAT_* bits.
 */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static String formatDateTime(Context context, long millis, int flags) {
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /**
     * Context may be null when flags show no time of day.
     */
    public static String formatDate(Context context, long millis, int flags) {
        return formatDateTime(context, millis, flags);
    }

    public static String formatTimestamp(Context context, long millis, int flags) {
        return formatDateTime(context, millis, flags);
    }

    public static boolean isToday(long millis) {
        return DateUtils.isToday(millis);
    }

    public static boolean isYesterday(long millis) {
        return DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS);
    }
}
