/*
 * Receives a computed directory size and writes it, in whole MiB, into the video cache checkbox
 * label of DataStorageUsageActivity.
 */
package com.norvanor.ui.activities;

import android.widget.CheckBox;

import com.norvanor.R;
import com.norvanor.util.DirectorySizeTask;

final class VideoCacheSizeCallback implements DirectorySizeTask.SizeCallback {
    final DataStorageUsageActivity activity;

    final CheckBox box;

    VideoCacheSizeCallback(DataStorageUsageActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public final void onSizeComputed(Long totalSizeByte) {
        // With no checkbox the size is dropped and no label changes.
        if (box != null) {
            // Shows whole MiB, truncated. For example, 5,767,168 bytes is 5.5 MiB and shows as 5.
            box.setText(activity.getString(R.string.clear_cache_videos, Long.valueOf(totalSizeByte.longValue() / 1048576L)));
        }
    }
}
