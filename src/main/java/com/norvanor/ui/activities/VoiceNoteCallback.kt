package com.norvanor.ui.activities

import com.norvanor.log.Logger
import com.norvanor.ui.VoiceNoteRecorder.VoiceNoteListener
import java.io.File

internal class VoiceNoteCallback(private val activity: ConversationActivity) : VoiceNoteListener {
    override fun onVoiceNoteReady(result: com.google.common.base.Optional<File>) {
        if (result.isPresent()) {
            val file = result.get()
            // A missing file is only logged. The send still goes ahead with its path.
            if (!file.exists()) {
                Logger.info("Voice note file doesn't exist!")
            }
            val audioPath = file.absolutePath
            // The file goes to this conversation's URI only, with an empty first argument.
            activity.dataStore.sendFileWithOwnership("", audioPath, com.google.common.collect.Lists.newArrayList(arrayOf(activity.conversationUri)), false)
        }
        // The pending send is finished whether or not a file was sent.
        ConversationActivity.finishPendingSend(activity)
    }

    override fun onVoiceNoteCancelled() {
        ConversationActivity.cancelVoiceNote(activity)
        activity.emoticonPanel.resetOptions()
    }

    override fun onVoiceNoteDismissed() {
        ConversationActivity.finishPendingSend(activity)
    }

    override fun onVoiceNoteRecording(recording: Boolean): Boolean {
        return ConversationActivity.handleVoiceRecording(activity, recording)
    }
}
