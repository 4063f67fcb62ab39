package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class DataStorageUsageActivity$5 implements DialogInterface.OnClickListener {
    final DataStorageUsageActivity activity;

    final RadioGroup group;

    DataStorageUsageActivity$5(DataStorageUsageActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface v, int flags) {
        // Caches the audio choice so the next dialog preselects it, and stores it through
        // setAudioSetting.
        activity.audioSetting = DataStorageUsageActivity.settingForRadioId(group.getCheckedRadioButtonId());
        activity.autoDownloadPrefs.setAudioSetting(activity.audioSetting);
    }
}
