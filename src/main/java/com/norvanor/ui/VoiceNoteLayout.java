package com.norvanor.ui;

import android.content.Context;

import com.norvanor.ui.views.VoiceRecorderButton;

import java.io.File;

/**
 * Lower panel for recording a voice note: a record button whose finished recording is handed to
 * the listener by path. A cancelled or missing recording is not handed on.
 */
public final class VoiceNoteLayout extends ContextAwareLayout {
    private VoiceNoteActionsListener voiceNoteActionsListener;

    public VoiceNoteLayout(Context context) {
        super(context, (byte) 0);
        VoiceRecorderButton recorderButton = new VoiceRecorderButton(context);
        recorderButton.setListener(new VoiceRecorderButton.RecordingListener() {
            @Override
            public void onRecordingStarted() {
            }

            @Override
            public void onRecordingFinished(File file) {
                if (file != null && file.exists() && VoiceNoteLayout.this.voiceNoteActionsListener != null) {
                    VoiceNoteLayout.this.voiceNoteActionsListener.onVoiceNoteRecorded(file.getAbsolutePath());
                }
            }

            @Override
            public void onRecordingCancelled() {
            }

            @Override
            public void onPermissionRequired(String permission) {
            }
        });
        addView(recorderButton);
    }

    public final void setVoiceNoteActionsListener(VoiceNoteActionsListener listener) {
        this.voiceNoteActionsListener = listener;
    }

    public interface VoiceNoteActionsListener {
        void onVoiceNoteRecorded(String path);
    }
}
