/*
 * A MediaPlayer that publishes its playing flag and position as observable values, starting at
 * false and 0. It registers itself as its own completion listener. Both an explicit stop and
 * natural completion go through resetPlayback, which restores those values and cancels any running
 * play task.
 */
package com.norvanor.util

import android.media.MediaPlayer
import android.os.AsyncTask
import com.norvanor.log.Logger

/**
 * This class is used to track which voice notes are being played.
 * Built on top of MediaPlayer.
 */
class VoiceNotePlayer : MediaPlayer(), MediaPlayer.OnCompletionListener {
    private val positionData: ObservableValue<Int>
    private val playingData: ObservableValue<Boolean>

    private var playTask: AsyncTask<Void, Int, Void>? = null
    private var currentPath: String? = null

    init {
        playingData = ObservableValue(false)
        positionData = ObservableValue(0)
        setOnCompletionListener(this)
    }

    final override fun stop() {
        // State is reset before the native stop, so observers are cleared even when stop throws
        // the IllegalStateException that is logged and swallowed below.
        resetPlayback()
        try {
            super.stop()
        } catch (e: IllegalStateException) {
            Logger.info("Error playing voice note stop: " + e.toString())
        }

    }

    final override fun onCompletion(mp: MediaPlayer) {
        resetPlayback()
    }

    private fun resetPlayback() {
        currentPath = null
        positionData.setValue(0)
        playingData.setValue(false)
        // cancel(true) may interrupt a running task, and clearing the field makes a second reset
        // do nothing.
        playTask?.let { it.cancel(true); playTask = null }
    }
}
