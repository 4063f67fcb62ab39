/*
 * Positive button of the compression cancel dialog. It cancels any CompressTask held by the
 * activity's CompressionController and clears that reference, so a later send may start a new
 * task. It then clears the pending image-compression subscriptions, which leaves the composite
 * usable for later adds.
 */
package com.norvanor.media.preview;

import android.content.DialogInterface;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

final class CompressionCancelClickListener implements DialogInterface.OnClickListener {
    final MediaPreviewActivity activity;

    CompressionCancelClickListener(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MediaPreviewActivity.CompressionController compressionController = this.activity.compressionController;
        if (compressionController.compressionTask != null) {
            // The exit toast appears only if the task had not yet finished.
            if (!compressionController.compressionTask.finished) {
                UiUtils.showTransientToast(this.activity, this.activity.getString(R.string.compression_toast_exit));
            }
            compressionController.compressionTask.cancel(true);
            compressionController.compressionTask = null;
        }
        if (this.activity.disposables != null) {
            this.activity.disposables.clear();
        }
    }
}
