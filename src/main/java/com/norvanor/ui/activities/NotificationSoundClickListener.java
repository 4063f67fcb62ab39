/*
 * Opens the notification sound picker for one settings variant, preselecting the saved sound
 * through the activity's getSelectedSoundIndex. The fields carry what the dialog listener needs:
 * the names to look up URIs, the variant for the preference key, and the row whose summary it
 * updates.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.R;
import com.norvanor.ui.views.SettingView;

/**
 * Opens the sound picker. One NotificationSoundDialogListener serves as both item and button
 * listener, so the tapped item is kept until OK.
 */
final class NotificationSoundClickListener implements android.view.View.OnClickListener {

    NotificationSoundClickListener(NotificationSettingsActivity activity, String[] soundNames, boolean highPriority, SettingView soundView) {
        this.activity = activity;
        this.soundNames = soundNames;
        this.highPriority = highPriority;
        this.soundView = soundView;
    }

    @Override
    public final void onClick(View v) {
        // A new listener is made on each click, so every opening starts with no remembered tap
        // (index -1) and no preview player.
        DialogInterface.OnClickListener listener = new NotificationSoundDialogListener(this);
        (new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)).setTitle(R.string.pref_sound_notifications).setSingleChoiceItems(soundNames,
                activity.getSelectedSoundIndex(highPriority), listener).setPositiveButton(R.string.button_ok, listener).setNegativeButton(R.string.button_cancel,
                listener).create().show();
    }

    final String[] soundNames;
    final boolean highPriority;
    final NotificationSettingsActivity activity;
    final SettingView soundView;
}
