/*
 * Formats the span between two millisecond instants as a localized string, controlled by DateUtils
 * FORMAT_ flags, with every pattern looked up by name among the platform's string resources. Both
 * instants are converted to Time fields through a Calendar in UTC or in the default zone, and an
 * end at midnight is moved back a day. The code then builds weekday and time strings and decides
 * whether the year is shown. Finally it picks one layout: a single date, two full dates, a compact
 * same-year or same-month pattern from sameYearTable or sameMonthTable, or a same-day form.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public final class DateRangeFormatter extends DateUtils {

    /**
     * Every resource name used below must exist as a string in the android package, because
     * getIdentifier returns 0 for an unknown name and getString then throws
     * Resources.NotFoundException. The context is consulted only for the 24-hour setting.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        // Every path below writes to f exactly once, so the StringBuilder holds only the final
        // result. The same-day time span is therefore built with String.format, which keeps it out
        // of this buffer.
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        Resources r = Resources.getSystem();
        boolean showTime = (flags & FORMAT_SHOW_TIME) != 0;
        boolean showWeekDay = (flags & FORMAT_SHOW_WEEKDAY) != 0;
        boolean showYear = (flags & FORMAT_SHOW_YEAR) != 0;
        boolean noYear = (flags & FORMAT_NO_YEAR) != 0;
        boolean useUtc = (flags & FORMAT_UTC) != 0;
        // FORMAT_ABBREV_ALL turns on every abbreviation, so each abbreviation check also tests it.
        boolean abbrevWeekDay = ((FORMAT_ABBREV_WEEKDAY | FORMAT_ABBREV_ALL) & flags) != 0;
        boolean abbrevMonth = ((FORMAT_ABBREV_MONTH | FORMAT_ABBREV_ALL) & flags) != 0;
        boolean noMonthDay = (flags & FORMAT_NO_MONTH_DAY) != 0;
        boolean numeric = (FORMAT_NUMERIC_DATE & flags) != 0;
        // Equal instants are treated as one point in time, and the end reuses the start's Time,
        // weekday and time strings.
        boolean isInstant = startMillis == endMillis;
        int dayDistance = 0;
        Time startDate = new Time();
        // FORMAT_UTC reads the fields in UTC. Otherwise the default zone is used, for the start
        // and the end alike.
        Calendar calendar = useUtc ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        setTimeFromCalendar(startDate, calendar);
        Time endDate = new Time();
        if (isInstant) {
            // endDate aliases startDate here. The midnight adjustment below skips instants, so the
            // start is never changed through this alias.
            endDate = startDate;
        } else if (useUtc) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(endMillis);
            setTimeFromCalendar(endDate, calendar);
        } else {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endMillis);
            setTimeFromCalendar(endDate, calendar);
        }
        if (!isInstant) {
            // Each Julian day uses its own date's gmtoff, so dayDistance counts calendar days. For
            // example, 10:00 on one day to 09:00 on the next gives 1.
            int startJulianDay = Time.getJulianDay(startMillis, startDate.gmtoff);
            dayDistance = Time.getJulianDay(endMillis, endDate.gmtoff) - startJulianDay;
        }
        // A range ending exactly at midnight ends on the previous day
        if (!isInstant && (endDate.hour | endDate.minute | endDate.second) == 0 && (!showTime || dayDistance <= 1)) {
            // Example: 3 March 10:00 to 4 March 00:00 without FORMAT_SHOW_TIME becomes 3 March to
            // 3 March. With times shown, only spans of at most one day are moved back.
            // normalize(true) rolls a day of 0 into the last day of the previous month.
            endDate.monthDay--;
            endDate.normalize(true);
        }
        // These values are read after the midnight adjustment, so the same-month and same-day
        // tests below see the shifted end.
        int startDay = startDate.monthDay;
        int startMonth = startDate.month;
        int startYear = startDate.year;
        int endDay = endDate.monthDay;
        int endMonth = endDate.month;
        int endYear = endDate.year;
        String startWeekDay = "";
        String endWeekDay = "";
        if (showWeekDay) {
            String weekDayFormat;
            if (abbrevWeekDay) {
                // %a gives Time's abbreviated weekday name and %A the full one.
                weekDayFormat = "%a";
            } else {
                weekDayFormat = "%A";
            }
            startWeekDay = startDate.format(weekDayFormat);
            if (isInstant) {
                endWeekDay = startWeekDay;
            } else {
                endWeekDay = endDate.format(weekDayFormat);
            }
        }
        String startTimeString = "";
        String endTimeString;
        if (showTime) {
            String startTimeFormat;
            String endTimeFormat = "";
            boolean use24Hour;
            // FORMAT_24HOUR takes precedence over FORMAT_12HOUR. When neither flag is set, the
            // user's setting read through the context decides.
            if ((flags & FORMAT_24HOUR) != 0) {
                use24Hour = true;
            } else if ((flags & FORMAT_12HOUR) != 0) {
                use24Hour = false;
            } else {
                use24Hour = DateFormat.is24HourFormat(context);
            }
            if (use24Hour) {
                endTimeFormat = r.getString(r.getIdentifier("hour_minute_24", "string", "android"));
                startTimeFormat = endTimeFormat;
            } else {
                boolean abbrevTime = ((FORMAT_ABBREV_TIME | FORMAT_ABBREV_ALL) & flags) != 0;
                boolean capAmPm = (flags & FORMAT_CAP_AMPM) != 0;
                boolean noNoon = (flags & FORMAT_NO_NOON) != 0;
                boolean capNoon = (flags & FORMAT_CAP_NOON) != 0;
                boolean noMidnight = (flags & FORMAT_NO_MIDNIGHT) != 0;
                boolean capMidnight = (flags & FORMAT_CAP_MIDNIGHT) != 0;
                // On the hour means both minute and second are zero. Only then can an abbreviated
                // pattern drop the minutes, or a noon or midnight word replace the time.
                boolean startOnTheHour = startDate.minute == 0 && startDate.second == 0;
                boolean endOnTheHour = endDate.minute == 0 && endDate.second == 0;
                String defaultStartTimeFormat;
                if (abbrevTime && startOnTheHour) {
                    defaultStartTimeFormat = capAmPm ? r.getString(r.getIdentifier("hour_cap_ampm", "string", "android")) : r.getString(r.getIdentifier("hour_ampm", "string", "android"));
                } else {
                    defaultStartTimeFormat = capAmPm ? r.getString(r.getIdentifier("hour_minute_cap_ampm", "string", "android")) : r.getString(r.getIdentifier("hour_minute_ampm", "string", "android"));
                }
                // No end pattern is built for an instant, because the end time string later reuses
                // the start string.
                if (!isInstant) {
                    if (abbrevTime && endOnTheHour) {
                        if (capAmPm) {
                            endTimeFormat = r.getString(r.getIdentifier("hour_cap_ampm", "string", "android"));
                        } else {
                            endTimeFormat = r.getString(r.getIdentifier("hour_ampm", "string", "android"));
                        }
                    } else if (capAmPm) {
                        endTimeFormat = r.getString(r.getIdentifier("hour_minute_cap_ampm", "string", "android"));
                    } else {
                        endTimeFormat = r.getString(r.getIdentifier("hour_minute_ampm", "string", "android"));
                    }
                    // For the end, noon is checked before midnight. The start is checked only for
                    // noon, so a start at 00:00 is printed as a clock time.
                    if (endDate.hour == 12 && endOnTheHour && !noNoon) {
                        if (capNoon) {
                            endTimeFormat = r.getString(r.getIdentifier("Noon", "string", "android"));
                        } else {
                            endTimeFormat = r.getString(r.getIdentifier("noon", "string", "android"));
                        }
                    } else if (endDate.hour == 0 && endOnTheHour && !noMidnight) {
                        if (capMidnight) {
                            endTimeFormat = r.getString(r.getIdentifier("Midnight", "string", "android"));
                        } else {
                            endTimeFormat = r.getString(r.getIdentifier("midnight", "string", "android"));
                        }
                    }
                }
                if (startDate.hour == 12 && startOnTheHour && !noNoon) {
                    if (capNoon) {
                        startTimeFormat = r.getString(r.getIdentifier("Noon", "string", "android"));
                    } else {
                        startTimeFormat = r.getString(r.getIdentifier("noon", "string", "android"));
                    }
                } else {
                    startTimeFormat = defaultStartTimeFormat;
                }
            }
            startTimeString = startDate.format(startTimeFormat);
            if (isInstant) {
                endTimeString = startTimeString;
            } else {
                endTimeString = endDate.format(endTimeFormat);
            }
        } else {
            endTimeString = "";
        }
        // With neither FORMAT_SHOW_YEAR nor FORMAT_NO_YEAR, the year appears when the two years
        // differ or when the start year is not the current one. A span inside the current year
        // omits it.
        if (!showYear && !noYear) {
            if (startYear != endYear) {
                showYear = true;
            } else {
                Time currentTime = new Time();
                currentTime.setToNow();
                if (startYear != currentTime.year) {
                    showYear = true;
                } else {
                    showYear = false;
                }
            }
        }
        String dateFormat;
        // FORMAT_NUMERIC_DATE overrides every month and year choice for the date pattern.
        if (numeric) {
            dateFormat = r.getString(r.getIdentifier("numeric_date", "string", "android"));
        } else if (showYear) {
            if (abbrevMonth) {
                if (noMonthDay) {
                    dateFormat = r.getString(r.getIdentifier("abbrev_month_year", "string", "android"));
                } else {
                    dateFormat = r.getString(r.getIdentifier("abbrev_month_day_year", "string", "android"));
                }
            } else if (noMonthDay) {
                dateFormat = r.getString(r.getIdentifier("month_year", "string", "android"));
            } else {
                dateFormat = r.getString(r.getIdentifier("month_day_year", "string", "android"));
            }
        } else if (abbrevMonth) {
            if (noMonthDay) {
                dateFormat = r.getString(r.getIdentifier("abbrev_month", "string", "android"));
            } else {
                dateFormat = r.getString(r.getIdentifier("abbrev_month_day", "string", "android"));
            }
        } else if (noMonthDay) {
            dateFormat = r.getString(r.getIdentifier("month", "string", "android"));
        } else {
            dateFormat = r.getString(r.getIdentifier("month_day", "string", "android"));
        }
        String rangeFormat;
        // The chosen range pattern receives six arguments in order: start weekday, date and time,
        // then end weekday, date and time. Parts that are not requested are passed as empty
        // strings.
        if (showWeekDay) {
            if (showTime) {
                rangeFormat = r.getString(r.getIdentifier("wday1_date1_time1_wday2_date2_time2", "string", "android"));
            } else {
                rangeFormat = r.getString(r.getIdentifier("wday1_date1_wday2_date2", "string", "android"));
            }
        } else if (showTime) {
            rangeFormat = r.getString(r.getIdentifier("date1_time1_date2_time2", "string", "android"));
        } else {
            rangeFormat = r.getString(r.getIdentifier("date1_date2", "string", "android"));
        }
        String dateRange;
        // With FORMAT_NO_MONTH_DAY in the same month and year, both ends would print identically,
        // so the else branch prints a single date.
        if (!noMonthDay || startMonth != endMonth || startYear != endYear) {
            // Different years, or month-only output, use the two-date range pattern. Otherwise the
            // year is shared, and the compact patterns below can print it once.
            if (startYear != endYear || noMonthDay) {
                dateRange = f.format(rangeFormat, new Object[]{startWeekDay, startDate.format(dateFormat), startTimeString, endWeekDay, endDate.format(dateFormat), endTimeString}).toString();
            } else {
                int index;
                String monthFormat;
                if (numeric) {
                    monthFormat = "%m";
                } else if (abbrevMonth) {
                    monthFormat = r.getString(r.getIdentifier("short_format_month", "string", "android"));
                } else {
                    monthFormat = "%B";
                }
                String startMonthString = startDate.format(monthFormat);
                String startMonthDayString = startDate.format("%-d");
                String startYearString = startDate.format("%Y");
                // For an instant these end strings stay null. That is harmless because an instant
                // always has the same month and day, so it never reaches the table patterns that
                // read them.
                String endMonthString = isInstant ? null : endDate.format(monthFormat);
                String endMonthDayString = isInstant ? null : endDate.format("%-d");
                String endYearString = isInstant ? null : endDate.format("%Y");
                String startStandaloneMonthString;
                String endStandaloneMonthString;
                // Only for the language fa, with neither numeric nor abbreviated months, are
                // separate %-B month names supplied. In every other case the standalone arguments
                // repeat the regular month strings.
                if (numeric || abbrevMonth || !Locale.getDefault().getLanguage().equals("fa")) {
                    endStandaloneMonthString = endMonthString;
                    startStandaloneMonthString = startMonthString;
                } else {
                    startStandaloneMonthString = startDate.format("%-B");
                    endStandaloneMonthString = endDate.format("%-B");
                }
                if (startMonth != endMonth) {
                    // The table index packs four flags as bits: weekday 1, year 2, time 4 and
                    // numeric 8. Weekday with time gives 5 and year with numeric gives 10, so the
                    // index runs from 0 to 15.
                    index = 0;
                    if (showWeekDay) {
                        index = 1;
                    }
                    if (showYear) {
                        index += 2;
                    }
                    if (showTime) {
                        index += 4;
                    }
                    if (numeric) {
                        index += 8;
                    }
                    // Each table pattern draws from twelve arguments: start weekday, month, day,
                    // year and time, the same five for the end, then the two standalone month
                    // names.
                    dateRange = f.format(r.getString(sameYearTable[index]), new Object[]{startWeekDay, startMonthString, startMonthDayString, startYearString, startTimeString, endWeekDay, endMonthString, endMonthDayString, endYearString, endTimeString, startStandaloneMonthString, endStandaloneMonthString}).toString();
                } else if (startDay != endDay) {
                    index = 0;
                    if (showWeekDay) {
                        index = 1;
                    }
                    if (showYear) {
                        index += 2;
                    }
                    if (showTime) {
                        index += 4;
                    }
                    if (numeric) {
                        index += 8;
                    }
                    dateRange = f.format(r.getString(sameMonthTable[index]), new Object[]{startWeekDay, startMonthString, startMonthDayString, startYearString, startTimeString, endWeekDay, endMonthString, endMonthDayString, endYearString, endTimeString, startStandaloneMonthString, endStandaloneMonthString}).toString();
                } else {
                    // On a single day with no part requested, the date is forced on so the result
                    // is not empty.
                    boolean showDate = (flags & FORMAT_SHOW_DATE) != 0;
                    if (!showTime && !showDate && !showWeekDay) {
                        showDate = true;
                    }
                    String dateString;
                    String format;
                    if (showTime) {
                        if (!isInstant) {
                            // Two different times on the same day are joined by the time1_time2
                            // pattern into one span, which then fills the single time slot of the
                            // day patterns.
                            startTimeString = String.format(r.getString(r.getIdentifier("time1_time2", "string", "android")), new Object[]{startTimeString, endTimeString});
                        }
                    } else {
                        startTimeString = "";
                    }
                    if (showDate) {
                        dateString = startDate.format(dateFormat);
                        if (showWeekDay) {
                            if (showTime) {
                                format = r.getString(r.getIdentifier("time_wday_date", "string", "android"));
                            } else {
                                format = r.getString(r.getIdentifier("wday_date", "string", "android"));
                            }
                            // These day patterns take the time, weekday and date as three
                            // arguments in that order, and time_date below is given the same
                            // three.
                            dateRange = f.format(format, new Object[]{startTimeString, startWeekDay, dateString}).toString();
                        } else if (showTime) {
                            format = r.getString(r.getIdentifier("time_date", "string", "android"));
                            dateRange = f.format(format, new Object[]{startTimeString, startWeekDay, dateString}).toString();
                        } else {
                            dateRange = f.format("%s", new Object[]{dateString}).toString();
                        }
                    } else if (showWeekDay) {
                        if (showTime) {
                            format = r.getString(r.getIdentifier("time_wday", "string", "android"));
                            dateString = "";
                            dateRange = f.format(format, new Object[]{startTimeString, startWeekDay, dateString}).toString();
                        } else {
                            dateRange = f.format("%s", new Object[]{startWeekDay}).toString();
                        }
                    } else if (showTime) {
                        dateRange = f.format("%s", new Object[]{startTimeString}).toString();
                    } else {
                        format = "";
                        dateString = "";
                        dateRange = f.format(format, new Object[]{startTimeString, startWeekDay, dateString}).toString();
                    }
                }
            }
        } else {
            // Reached only with FORMAT_NO_MONTH_DAY when both ends fall in the same month of the
            // same year.
            dateRange = f.format("%s", new Object[]{startDate.format(dateFormat)}).toString();
        }
        return dateRange;
    }

    /**
     * Copies Calendar fields straight into a Time without Time's own zone conversion, so the
     * fields follow whichever zone the Calendar uses.
     */
    private static void setTimeFromCalendar(Time time, Calendar calendar) {
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.minute = calendar.get(Calendar.MINUTE);
        time.month = calendar.get(Calendar.MONTH);
        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.second = calendar.get(Calendar.SECOND);
        // Calendar numbers weekdays from 1 for Sunday while Time numbers them from 0, hence the
        // subtraction.
        time.weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        time.year = calendar.get(Calendar.YEAR);
        time.yearDay = calendar.get(Calendar.DAY_OF_YEAR);
        time.isDst = calendar.get(Calendar.DST_OFFSET) == 0 ? 0 : 1;
        // gmtoff is in seconds and includes daylight saving. For example, a zone offset of 3600000
        // ms plus a DST offset of 3600000 ms gives 7200.
        time.gmtoff = 0 + (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        time.timezone = calendar.getTimeZone().getID();
    }
}
