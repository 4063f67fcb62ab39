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
            // Empty text with the file path as the attachment, addressed to recipientUri alone.
            this.this$0.messageSender.send("", filePath, com.google.common.collect.Lists.newArrayList(new String[]{this.this$0.recipientUri}), false);
            this.this$0.onMessageSent();
        }
        // Runs whether or not a file was produced, the same as on cancel.
        PrivateConversationActivity.access$2600(this.this$0);
    }

    @Override
    public final void onRecordingStarted() {
        PrivateConversationActivity.access$7000(this.this$0);
    }

    @Override
    public final void onRecordingCancelled() {
        PrivateConversationActivity.access$2600(this.this$0);
    }
}
