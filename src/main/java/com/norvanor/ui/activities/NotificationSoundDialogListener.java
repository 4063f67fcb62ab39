/*
 * Handles both item taps and button presses of the sound picker and tells them apart by the sign
 * of which: items are 0 or more, buttons are negative. A tap records the index and previews that
 * sound. OK then saves the recorded entry's URI under the variant's key and updates the row
 * summary, while Cancel only dismisses.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

final class NotificationSoundDialogListener implements DialogInterface.OnClickListener {

    NotificationSoundDialogListener(NotificationSoundClickListener owner) {
        this.owner = owner;
        selectedIndex = -1;
        completionListener = new NotificationSoundCompletionListener(this);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < owner.soundNames.length) {
            selectedIndex = which;
            String uri = owner.activity.soundOptions.get(owner.soundNames[which]);
            try {
                if (!TextUtils.isEmpty(uri)) {
                    // The previous preview is released before a new one starts, so at most one
                    // player exists at a time.
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    // When create returns null nothing plays, but the tap still counts as the
                    // selection.
                    MediaPlayer mp = MediaPlayer.create(owner.activity.getApplicationContext(), Uri.parse(uri));
                    if (mp != null) {
                        player = mp;
                        mp.setOnCompletionListener(completionListener);
                        mp.start();
                    }
                }
            } catch (Exception e) {
                Logger.logJson(e);
            }
        } else {
            dialog.dismiss();
            // Pressing OK without tapping an item leaves selectedIndex at -1, so nothing is saved
            // and the earlier choice stays.
            if (which == DialogInterface.BUTTON_POSITIVE && selectedIndex >= 0) {
                String pref = owner.highPriority ?
                        "priority_notification_sound_uri" : "notification_sound_uri";
                String selection = owner.soundNames[selectedIndex];
                String selectedUri = owner.activity.soundOptions.get(selection);
                Alaskaki.getDefaultPreferences().edit().putString(pref, selectedUri).apply();
                owner.soundView.setSummary(selection);
            }
        }
    }

    private final NotificationSoundClickListener owner;
    private final MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer player;
    private int selectedIndex;
}
