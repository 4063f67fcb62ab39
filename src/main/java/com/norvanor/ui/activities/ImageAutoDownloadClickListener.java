/*
 * Handles OK in the image auto-download dialog: it turns the checked radio button into a setting
 * string, keeps it on the activity, and saves it with AutoDownloadPrefs.setImageSetting.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class ImageAutoDownloadClickListener implements DialogInterface.OnClickListener {
    final DataStorageUsageActivity activity;

    final RadioGroup group;

    ImageAutoDownloadClickListener(DataStorageUsageActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.imageSetting = DataStorageUsageActivity.settingForRadioId(group.getCheckedRadioButtonId());
        activity.autoDownloadPrefs.setImageSetting(activity.imageSetting);
    }
}
