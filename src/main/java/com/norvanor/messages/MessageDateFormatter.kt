/*
 * Decides where day separators fall between chat messages and turns a message timestamp into a
 * list label. Both isDifferentDay overloads run the same check, one for one-to-one messages and
 * one for group messages. Every timestamp is taken as seconds and multiplied by 1000 before it
 * goes into a Calendar. The three SimpleDateFormat fields are shared by the whole object and take
 * the default locale when the object is first loaded.
 */
package com.norvanor.messages

import android.content.Context
import com.norvanor.R
import com.norvanor.chat.Message
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MessageDateFormatter {

    private val moreThanADayFormatter = SimpleDateFormat("EEEE", Locale.getDefault())

    private val moreThanAWeekFormatter = SimpleDateFormat("E, dd MMM", Locale.getDefault())

    private val moreThanAYearFormatter = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    @JvmStatic
    fun isDifferentDay(current: Message, previous: Message?): Boolean {
        // With no previous message the result stays true, so the first message always opens a new
        // day.
        var isDifferentDay = true
        if (previous != null) {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.timeInMillis = current.timestamp * 1000L
            val previousCalendar = Calendar.getInstance()
            previousCalendar.timeInMillis = previous.timestamp * 1000L
            // Year is compared as well because DAY_OF_YEAR repeats each year: 1 January 2023 and 1
            // January 2024 both give 1.
            isDifferentDay = currentCalendar[Calendar.DAY_OF_YEAR] != previousCalendar[Calendar.DAY_OF_YEAR] ||
                currentCalendar[Calendar.YEAR] != previousCalendar[Calendar.YEAR]
        }
        return isDifferentDay
    }

    @JvmStatic
    fun isDifferentDay(current: com.norvanor.group.GroupMessage, previous: com.norvanor.group.GroupMessage?): Boolean {
        var isDifferentDay = true
        if (previous != null) {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.timeInMillis = current.timestamp * 1000L
            val previousCalendar = Calendar.getInstance()
            previousCalendar.timeInMillis = previous.timestamp * 1000L
            isDifferentDay = currentCalendar[Calendar.DAY_OF_YEAR] != previousCalendar[Calendar.DAY_OF_YEAR] ||
                currentCalendar[Calendar.YEAR] != previousCalendar[Calendar.YEAR]
        }
        return isDifferentDay
    }

    /**
     * Returns formatted date for message in list
     *
     * @param context is any application context
     * @param timestamp message time stamp in seconds
     * @return formatted message date.
     */
    @JvmStatic
    fun formatMessageTime(context: Context, timestamp: Long, today: Calendar): String {
        // The caller supplies today, and only its day of month, month and year are compared with
        // the message date.
        val pinnedTodayMessageCalendar = Calendar.getInstance()
        pinnedTodayMessageCalendar.timeInMillis = timestamp * 1000
        return if (pinnedTodayMessageCalendar[Calendar.DAY_OF_MONTH] ==
            today[Calendar.DAY_OF_MONTH] &&
            pinnedTodayMessageCalendar[Calendar.MONTH] == today[Calendar.MONTH] &&
            pinnedTodayMessageCalendar[Calendar.YEAR] == today[Calendar.YEAR]
        ) {
            context.getString(R.string.timestamp_format_today)
        } else if (pinnedTodayMessageCalendar[Calendar.DAY_OF_MONTH] ==
            today[Calendar.DAY_OF_MONTH] - 1 &&
            pinnedTodayMessageCalendar[Calendar.MONTH] == today[Calendar.MONTH] &&
            pinnedTodayMessageCalendar[Calendar.YEAR] == today[Calendar.YEAR]
        ) {
            // Yesterday is matched only within the same month, so on 1 March a message from 28
            // February skips this branch and the weekday branch and is shown by the day-and-month
            // formatter.
            context.getString(R.string.timestamp_format_yesterday)
        } else if (pinnedTodayMessageCalendar[Calendar.DAY_OF_MONTH] >
            today[Calendar.DAY_OF_MONTH] - 7 &&
            pinnedTodayMessageCalendar[Calendar.MONTH] == today[Calendar.MONTH] &&
            pinnedTodayMessageCalendar[Calendar.YEAR] == today[Calendar.YEAR]
        ) {
            // With today the 10th, messages from the 4th to the 8th of this month reach here,
            // because the 9th and 10th were taken by the branches above.
            moreThanADayFormatter.format(pinnedTodayMessageCalendar.time)
        } else if (pinnedTodayMessageCalendar[Calendar.YEAR] == today[Calendar.YEAR]) {
            moreThanAWeekFormatter.format(pinnedTodayMessageCalendar.time)
        } else {
            moreThanAYearFormatter.format(pinnedTodayMessageCalendar.time)
        }
    }
}
