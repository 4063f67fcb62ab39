package com.norvanor.util.timeformat;

import android.content.Context;
import android.text.format.DateUtils;

import com.norvanor.R;
import com.norvanor.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Formats a timestamp given in milliseconds into a human-readable relative display format.
 */
public final class RelativeTimeFormat
{
    /**
     * Formatters are created on first use and shared by every instance the factory methods build.
     */
    protected static TimeFormatter minutesFormatter;
    protected static TimeFormatter timeFormatter;
    protected static TimeFormatter dateTimeFormatter;
    protected static TimeFormatter todayFormatter;
    protected static TimeFormatter yesterdayFormatter;
    protected static TimeFormatter expiryFormatter;
    protected static TimeFormatter dateFormatter;

    /**
     * Interface for formatting logic
     */
    public interface TimeFormatter
    {
        /**
         * format() below passes diffMillis (now - timeUTC) as the third argument, not the current
         * time. Positive means the time is in the past.
         */
        String format(final Context context, final long timeUTC, final long now);
    }

    public static final class FormattedResult
    {
        public String text = "";
        /**
         * -1 means the text never changes. It stays -1 only when no rule matches.
         */
        long nextUpdateMillis = -1; // milliseconds before string should be updated
    }

    /*
     * Special threshold values for rules that end at the start of today or of yesterday.
     */
    public static final long TODAY = -99;
    public static final long YESTERDAY = -98;

    // A single format rule
    public static final class FormatRule
    {
        /**
         * The first rule whose threshold is above diffMillis wins, so rules must be added in
         * ascending threshold order.
         */
        long threshold; // upper limit (in milliseconds) for this rule
        public long interval; // interval (in milliseconds) between updates
        public TimeFormatter formatter; // the formatter

        public FormatRule(final long threshold, final long interval, final TimeFormatter formatter)
        {
            this.threshold = threshold;
            this.interval = interval;
            this.formatter = formatter;
        }
    }

    private final TimeFormatter defaultFormatter; // formatter that will be used if none of the rules are applicable
    private final List<FormatRule> rules;

    /**
     * Returns a TimeFormatter that shows only the time of day.
     */
    private static TimeFormatter getTimeFormatter() {
        if(timeFormatter == null) {
            timeFormatter = new TimeFormatter() {
                @Override
                public String format(final Context context, final long timeUTC, final long now) {
                    return DateFormatUtils.formatDateTime(context, timeUTC, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM);
                }
            };
        }
        return timeFormatter;
    }

    private static TimeFormatter getDateTimeFormatter() {
        if(dateTimeFormatter == null) {
            dateTimeFormatter = new TimeFormatter() {
                @Override
                public String format(final Context context, final long timeUTC, final long now) {
                    return DateFormatUtils.formatDateTime(context, timeUTC, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY)
                            + " " + DateFormatUtils.formatDateTime(context, timeUTC, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM);
                }
            };
        }
        return dateTimeFormatter;
    }

    /**
     * Rules without a match fall through to the shared date formatter.
     */
    private RelativeTimeFormat(final List<FormatRule> rules)
    {
        // The default formatter shows the abbreviated month and day, with the year for times more than a year ago.
        if(dateFormatter == null) {
            dateFormatter = new TimeFormatter() {
                @Override
                public String format(final Context context, final long timeUTC, final long diffMillis) {
                    final int flags;
                    // The third argument is diffMillis, so the year appears only for times more
                    // than 365 days in the past. Future times never show it.
                    if (diffMillis > 365 * DateUtils.DAY_IN_MILLIS) {
                        flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
                    } else {
                        flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
                    }
                    return DateFormatUtils.formatDateTime(context, timeUTC, flags);
                }
            };
        }
        this.defaultFormatter = dateFormatter;

        this.rules = rules;
    }

    /*
     * Cached formatter instances
     */
    private static RelativeTimeFormat relativeFormatCache = null;
    private static RelativeTimeFormat timeOnlyFormatCache = null;
    private static RelativeTimeFormat fallbackFormatCache = null;
    private static RelativeTimeFormat todayYesterdayFormatCache = null;
    private static RelativeTimeFormat timeAndDateFormatCache = null;
    private static RelativeTimeFormat expiryFormatCache = null;
    private static RelativeTimeFormat relativeUnusedFormatCache = null;

    /**
     * Returns a RelativeTimeFormat with relative time rules:
     *
     * just now - under 1 minute
     * x minutes ago - under 1 hour
     * time of day - earlier today
     * weekday and time - under 7 days
     * date - otherwise
     */
    public static RelativeTimeFormat getRelativeFormat()
    {
        if (relativeFormatCache == null)
        {
            final List<RelativeTimeFormat.FormatRule> rules = new ArrayList<RelativeTimeFormat.FormatRule>();

            // Anything under 60 minutes displays as "just now" or "x minutes ago"
            if(minutesFormatter == null) {
                minutesFormatter = new TimeFormatter() {
                    @Override
                    public String format(final Context context, final long timeUTC, final long diffMillis) {
                        // Division truncates, so 119,999 ms gives 1 minute. Future times give a
                        // negative count and show as "just now".
                        final int nMinutes = (int)(diffMillis / DateUtils.MINUTE_IN_MILLIS);
                        if (nMinutes <= 0) {
                            return context.getString(R.string.timestamp_format_just_now);
                        } else if (nMinutes == 1) {
                            return context.getString(R.string.timestamp_format_one_minute_ago);
                        } else {
							/*
							 *  X minutes ago
							 */
                            return context.getString(R.string.timestamp_format_minutes_ago, nMinutes);
                        }
                    }
                };
            }
            final TimeFormatter minutesRule = minutesFormatter;
            // Valid below one hour of difference; the text is refreshed every minute.
            rules.add(new RelativeTimeFormat.FormatRule(DateUtils.HOUR_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, minutesRule));
            // Anything from 3600 seconds to within the same day displays as the time of day
            rules.add(new RelativeTimeFormat.FormatRule(TODAY, DateUtils.HOUR_IN_MILLIS, getTimeFormatter()));
            // Anything within 7 days displays as the abbreviated weekday and the time
            rules.add(new RelativeTimeFormat.FormatRule(DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS, getDateTimeFormatter()));

            // Everything else uses the default date format
            relativeFormatCache = new RelativeTimeFormat(rules);
        }
        return relativeFormatCache;
    }

    /**
     * Returns a RelativeTimeFormat that shows the time of day for times earlier today,
     * and the default date format otherwise.
     */
    public static RelativeTimeFormat getTimeOnlyFormat()
    {
        if (timeOnlyFormatCache == null)
        {
            final List<FormatRule> rules = new ArrayList<FormatRule>();
            // Future times have a negative diff and always match this rule, so they also show as a
            // time of day.
            rules.add(new RelativeTimeFormat.FormatRule(TODAY, DateUtils.HOUR_IN_MILLIS, getTimeFormatter()));

            timeOnlyFormatCache = new RelativeTimeFormat(rules);
        }
        return timeOnlyFormatCache;
    }

    /**
     * Returns a RelativeTimeFormat that shows "today at" or "yesterday at" with the time,
     * and the default date format for any other day.
     */
    public static RelativeTimeFormat getTodayYesterdayFormat()
    {
        if (todayYesterdayFormatCache == null)
        {
            final List<FormatRule> rules = new ArrayList<FormatRule>();

            if(todayFormatter == null) {
                todayFormatter = new TimeFormatter() {
                    @Override
                    public String format(final Context context, final long timeUTC, final long now) {
                        return String.format(
                                context.getString(R.string.timestamp_format_today_at),
                                DateFormatUtils.formatDateTime(context, timeUTC, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM) );
                    }
                };
            }
            rules.add(new RelativeTimeFormat.FormatRule(TODAY, DateUtils.HOUR_IN_MILLIS, todayFormatter));

            if(yesterdayFormatter == null) {
                yesterdayFormatter = new TimeFormatter() {
                    @Override
                    public String format(final Context context, final long timeUTC, final long now) {
                        return String.format(
                                context.getString(R.string.timestamp_format_yesterday_at),
                                DateFormatUtils.formatDateTime(context, timeUTC, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM) );
                    }
                };
            }
            // At 10:00 this rule covers differences from 10 h up to 34 h, because the TODAY rule
            // has already taken anything under 10 h.
            rules.add(new RelativeTimeFormat.FormatRule(YESTERDAY, DateUtils.HOUR_IN_MILLIS, yesterdayFormatter));
            // Everything else uses the default date format
            todayYesterdayFormatCache = new RelativeTimeFormat(rules);
        }
        return todayYesterdayFormatCache;
    }

    /**
     * Returns a RelativeTimeFormat that shows the time of day for times earlier today,
     * the abbreviated weekday and time within 7 days, and the default date format otherwise.
     */
    public static RelativeTimeFormat getTimeAndDateFormat()
    {
        if (timeAndDateFormatCache == null)
        {
            final List<FormatRule> rules = new ArrayList<FormatRule>();
            rules.add(new RelativeTimeFormat.FormatRule(TODAY, DateUtils.HOUR_IN_MILLIS, getTimeFormatter()));
            // Anything within 7 days displays as the abbreviated weekday and the time
            rules.add(new RelativeTimeFormat.FormatRule(DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS, getDateTimeFormatter()));
            // Everything else uses the default date format
            timeAndDateFormatCache = new RelativeTimeFormat(rules);
        }
        return timeAndDateFormatCache;
    }

    /**
     * Returns a RelativeTimeFormat that formats the given time as an expiry time.
     *
     * Times that have passed show as expired; other times within a week show the
     * remaining hours and minutes, or that less than a minute is left.
     */
    public static RelativeTimeFormat getExpiryFormat()
    {
        if (expiryFormatCache == null)
        {
            final List<FormatRule> rules = new ArrayList<FormatRule>();

            // Remaining time is rounded up to whole minutes
            if(expiryFormatter == null) {
                expiryFormatter = new TimeFormatter() {
                    @Override
                    public String format(final Context context, final long timeUTC, final long diffMillis) {
                        // Rounds the remaining time up to whole minutes. A time 61,000 ms ahead
                        // gives 2, which splits into 0 hours and 2 minutes. Times now or in the
                        // past give 0 or less.
                        final int diffMin = (int)((-diffMillis + DateUtils.MINUTE_IN_MILLIS - 1) / DateUtils.MINUTE_IN_MILLIS);
                        final int nHours = (diffMin / 60);
                        final int nMinutes = (diffMin % 60);
                        if (diffMin <= 0) {
                            return context.getString(R.string.briroto_expired);
                        } else if (-diffMillis < DateUtils.MINUTE_IN_MILLIS) {
                            return context.getString(R.string.briroto_expires_in_less_than_a_minute);
                        } else {
                            return context.getString(R.string.briroto_duration_hourminutes, nHours, nMinutes);
                        }
                    }
                };
            }
            final TimeFormatter expiryRule = expiryFormatter;
            // Every future time has a negative diff and matches here, however far ahead. Past
            // times under a week show as expired; older ones fall to the date format.
            rules.add(new RelativeTimeFormat.FormatRule(DateUtils.WEEK_IN_MILLIS,
                    DateUtils.MINUTE_IN_MILLIS,
                    expiryRule));
            // Anything else uses the default date format
            expiryFormatCache = new RelativeTimeFormat(rules);
        }
        return expiryFormatCache;
    }

    /**
     * Formats the timestamp based on the defined rules
     *
     * @param context
     * @param timeUTC the time to format, in milliseconds
     * @param now current time
     * @return String containing formatted time.
     */
    public final FormattedResult format(final Context context, final long timeUTC, final long now)
    {
        // With no rules, or no match, the default formatter is used and nextUpdateMillis stays -1.
        int i;
        final FormattedResult result = new FormattedResult();
        final long diffMillis = now - timeUTC;

        for (i = 0; i < rules.size(); i++)
        {
            final FormatRule rule = rules.get(i);
            long checkThreshold = rule.threshold;
            if(rule.threshold == TODAY || rule.threshold == YESTERDAY) {
                // Uses the default time zone, so "today" means the local calendar day containing
                // now.
                final Calendar realNow = Calendar.getInstance();
                realNow.setTimeInMillis(now);
                realNow.set(Calendar.HOUR_OF_DAY, 0);
                realNow.set(Calendar.MINUTE, 0);
                realNow.set(Calendar.SECOND, 0);
                realNow.set(Calendar.MILLISECOND, 0);
                final long nowMillis = realNow.getTimeInMillis();
                // Time elapsed since local midnight. At 14:30 this is 52,200,000 ms.
                checkThreshold = now - nowMillis;
                if(rule.threshold == YESTERDAY) {
                    checkThreshold += DateUtils.DAY_IN_MILLIS;
                }
            }
            if (diffMillis < checkThreshold)
            {
                break;
            }
        }

        if (i == rules.size())
        {
            // None of the rules are applicable
            result.text = defaultFormatter.format(context, timeUTC, diffMillis);
        }
        else
        {
            result.text = rules.get(i).formatter.format(context, timeUTC, diffMillis);
            // Time until the difference reaches the next multiple of the interval. With an
            // interval of 60,000 and a diff of 150,000, this gives 30,000. The result is always in
            // (0, interval].
            result.nextUpdateMillis = rules.get(i).interval - (Math.abs(diffMillis) % rules.get(i).interval);
        }

        return result;
    }
}
