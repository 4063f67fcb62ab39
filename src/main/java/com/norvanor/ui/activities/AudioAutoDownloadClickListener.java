/*
 * Handles OK in the audio auto-download dialog: it turns the checked radio button into a setting
 * string, keeps that string on the activity, and saves it through the activity's
 * AutoDownloadPrefs.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class AudioAutoDownloadClickListener implements DialogInterface.OnClickListener {
    final DataStorageUsageActivity activity;

    final RadioGroup group;

    AudioAutoDownloadClickListener(DataStorageUsageActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If no button is checked, the group returns -1, and settingForRadioId maps that to "Off".
        activity.audioSetting = DataStorageUsageActivity.settingForRadioId(group.getCheckedRadioButtonId());
        activity.autoDownloadPrefs.setAudioSetting(activity.audioSetting);
    }
}
