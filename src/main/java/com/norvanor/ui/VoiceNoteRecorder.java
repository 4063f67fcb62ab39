package com.norvanor.ui;

import com.google.common.base.Optional;

import java.io.File;

/**
 * Voice note recording as seen by the screen that hosts it: whether a recording may start, and
 * when it starts, finishes (with the recorded file, if any) or is cancelled.
 */
public final class VoiceNoteRecorder {
    private VoiceNoteRecorder() {
    }

    public interface Callback {
        /**
         * ptt is true for a push-to-talk recording.
         */
        boolean canStartRecording(boolean ptt);

        void onRecordingFinished(Optional<File> voiceNoteFile);

        void onRecordingStarted();

        void onRecordingCancelled();
    }
}
