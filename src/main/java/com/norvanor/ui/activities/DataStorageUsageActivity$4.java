package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class DataStorageUsageActivity$4 implements DialogInterface.OnClickListener {
    final DataStorageUsageActivity activity;

    final RadioGroup group;

    DataStorageUsageActivity$4(DataStorageUsageActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface v, int flags) {
        // Caches the image choice so the next dialog preselects it, and stores it through
        // setImageSetting.
        activity.imageSetting = DataStorageUsageActivity.settingForRadioId(group.getCheckedRadioButtonId());
        activity.autoDownloadPrefs.setImageSetting(activity.imageSetting);
    }
}
