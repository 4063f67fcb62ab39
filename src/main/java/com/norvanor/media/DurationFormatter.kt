/*
 * Splits a millisecond duration into minutes and seconds for a string resource; 125000 ms gives 2
 * and 5.
 */
@file:JvmName("DurationFormatter")

package com.norvanor.media

import android.content.Context

import com.norvanor.R

fun formatDuration(context: Context, durationMillis: Int): String {

    val minutes = durationMillis / 60000
    val seconds = durationMillis / 1000 % 60

    val string = context.getString(R.string.voice_note_duration, minutes, seconds)
    return string
}
