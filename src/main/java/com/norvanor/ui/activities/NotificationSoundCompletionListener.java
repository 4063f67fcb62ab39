/*
 * Releases a finished preview MediaPlayer and clears the dialog listener's player field, but only
 * while the finished player is still the current one, so a player that was already replaced and
 * released is not released again.
 */
package com.norvanor.ui.activities;

import android.media.MediaPlayer;

final class NotificationSoundCompletionListener implements MediaPlayer.OnCompletionListener {

    NotificationSoundCompletionListener(NotificationSoundDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (owner.player != null && owner.player == mp) {
            owner.player.release();
            owner.player = null;
        }
    }

    private final NotificationSoundDialogListener owner;
}
