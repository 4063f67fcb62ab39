package com.norvanor.ui.activities;

import com.norvanor.log.Logger;
import com.norvanor.ui.VoiceNoteRecorder;
import com.google.common.base.Optional;

import java.io.File;

/**
 * Voice note recorder callbacks for the private conversation. Recording is always allowed.
 */
final class PrivateConversationActivity$19 implements VoiceNoteRecorder.Callback {
    final PrivateConversationActivity this$0;

    PrivateConversationActivity$19(PrivateConversationActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final boolean canStartRecording(boolean ptt) {
        return true;
    }

    @Override
    public final void onRecordingFinished(Optional<File> voiceNoteFileOptional) {
        if (voiceNoteFileOptional.isPresent()) {
            File voiceNoteFile = voiceNoteFileOptional.get();
            // A missing file is only logged. The send still goes ahead with its path.
            if (!voiceNoteFile.exists()) {
                Logger.warn("Voice note file doesn't exist!", new Object[0]);
            }
            String filePath = voiceNoteFile.getAbsolutePath();
            // Empty text with the file path as the attachment, addressed to conversationUri alone.
            this.this$0.conversationManager.sendFileWithOwnership("", filePath, com.google.common.collect.Lists.newArrayList(new String[]{this.this$0.conversationUri}), false);
            this.this$0.messageSent = true;
        }
        // Runs whether or not a file was produced, the same as on cancel.
        this.this$0.inputPanel.closeLowerPanel();
    }

    @Override
    public final void onRecordingStarted() {
        this.this$0.lockOrientation();
    }

    @Override
    public final void onRecordingCancelled() {
        this.this$0.inputPanel.closeLowerPanel();
    }
}
