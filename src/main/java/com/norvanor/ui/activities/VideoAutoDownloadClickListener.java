/*
 * Handles OK in the video auto-download dialog: it turns the checked radio button into a setting
 * string, keeps it on the activity, and writes it directly to the auto_download_video key of the
 * SharedPreferences held by AutoDownloadPrefs.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class VideoAutoDownloadClickListener implements DialogInterface.OnClickListener {
    final DataStorageUsageActivity activity;

    final RadioGroup group;

    VideoAutoDownloadClickListener(DataStorageUsageActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.videoSetting = DataStorageUsageActivity.settingForRadioId(group.getCheckedRadioButtonId());
        activity.autoDownloadPrefs.prefs.edit().putString("auto_download_video", activity.videoSetting).apply();
    }
}
