package com.norvanor.ui.activities;

import android.media.MediaPlayer;

final class NotificationSettingsActivity$2$1$1 implements MediaPlayer.OnCompletionListener {

    NotificationSettingsActivity$2$1$1(NotificationSettingsActivity$2$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Releases a finished preview only if it is still the current player, so a stale callback
        // leaves a newer preview playing.
        if (owner.player != null && owner.player == mp) {
            owner.player.release();
            owner.player = null;
        }
    }

    private final NotificationSettingsActivity$2$1 owner;
}
