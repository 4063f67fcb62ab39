/*
 * Connects the voice note recorder to PrivateConversationActivity. It locks orientation when
 * recording starts, sends a finished recording to the activity's conversation as a file, and
 * closes the input panel's lower panel when recording finishes or is cancelled.
 */
package com.norvanor.ui.activities;

import com.norvanor.log.Logger;
import com.norvanor.ui.VoiceNoteRecorder;
import com.google.common.base.Optional;

import java.io.File;

final class PrivateConversationVoiceNoteCallback implements VoiceNoteRecorder.Callback {
    final PrivateConversationActivity activity;

    PrivateConversationVoiceNoteCallback(PrivateConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean canStartRecording(boolean ptt) {
        // Recording is never refused here, whatever the ptt flag says.
        return true;
    }

    @Override
    public final void onRecordingFinished(Optional<File> voiceNoteFileOptional) {
        if (voiceNoteFileOptional.isPresent()) {
            File voiceNoteFile = voiceNoteFileOptional.get();
            // A missing file is only logged; its path is still sent below.
            if (!voiceNoteFile.exists()) {
                Logger.warn("Voice note file doesn't exist!", new Object[0]);
            }
            String filePath = voiceNoteFile.getAbsolutePath();
            // Empty text with the file path as the attachment, addressed to conversationUri alone.
            this.activity.conversationManager.sendFileWithOwnership("", filePath, com.google.common.collect.Lists.newArrayList(new String[]{this.activity.conversationUri}), false);
            // Set only when a file was actually sent. An empty Optional skips sending but still
            // closes the lower panel.
            this.activity.messageSent = true;
        }
        this.activity.inputPanel.closeLowerPanel();
    }

    @Override
    public final void onRecordingStarted() {
        this.activity.lockOrientation();
    }

    @Override
    public final void onRecordingCancelled() {
        this.activity.inputPanel.closeLowerPanel();
    }
}
