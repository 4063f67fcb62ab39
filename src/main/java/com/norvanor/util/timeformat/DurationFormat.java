package com.norvanor.util.timeformat;

/**
 * Utility class to format durations
 */

public final class DurationFormat
{
    /**
     * Gets a String representation of elapsed time in minutes:seconds format.
     *
     * @param totalSeconds the number of seconds
     * @return a String representing the duration
     */

    public static String formatDuration(final long totalSeconds)
    {
        String duration;

        // Negative durations show a fixed placeholder instead of negative numbers.
        if (totalSeconds < 0)
        {
            duration = "--:--";
        }
        else
        {
            // Minutes do not wrap into hours, so 3725 seconds formats as "62:05".
            final long minutes = totalSeconds / 60;
            final long seconds = totalSeconds % 60;

            duration = String.format("%02d:%02d", minutes, seconds);
        }

        return duration;
    }
}
