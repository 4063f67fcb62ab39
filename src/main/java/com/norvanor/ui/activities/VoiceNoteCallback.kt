/*
 * Connects the voice note recorder to the conversation. Starting a recording locks orientation,
 * and a finished recording is sent as a file to the conversation URI. Finishing, cancelling or
 * dismissing each closes the input panel's lower panel.
 */
package com.norvanor.ui.activities

import com.norvanor.log.Logger
import com.norvanor.ui.VoiceNoteRecorder
import java.io.File

internal class VoiceNoteCallback(private val activity: ConversationActivity) : VoiceNoteRecorder.Callback {
    override fun onRecordingFinished(result: com.google.common.base.Optional<File>) {
        if (result.isPresent()) {
            val file = result.get()
            // A missing file is only logged; its path is still sent.
            if (!file.exists()) {
                Logger.info("Voice note file doesn't exist!")
            }
            val audioPath = file.absolutePath
            activity.dataStore.sendFileWithOwnership("", audioPath, com.google.common.collect.Lists.newArrayList(activity.conversationUri), false)
        }
        // Runs even when no file was produced.
        activity.inputPanel.closeLowerPanel()
    }

    override fun onRecordingCancelled() {
        activity.inputPanel.closeLowerPanel()
        activity.inputPanel.resetOptions()
    }

    fun onVoiceNoteDismissed() {
        activity.inputPanel.closeLowerPanel()
    }

    override fun onRecordingStarted() {
        activity.lockOrientation()
    }

    override fun canStartRecording(recording: Boolean): Boolean {
        return ConversationActivity.handleVoiceRecording(activity, recording)
    }
}
