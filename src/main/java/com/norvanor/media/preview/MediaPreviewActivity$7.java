package com.norvanor.media.preview;

import android.content.Context;
import android.content.DialogInterface;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

/**
 * "Yes" cancels the video task and warns if it was still running. Clearing the task lets a later
 * send start a new one.
 */
final class MediaPreviewActivity$7 implements DialogInterface.OnClickListener {
    final MediaPreviewActivity activity;

    MediaPreviewActivity$7(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MediaPreviewActivity.CompressionController compressionController = this.activity.compressionController;
        Context context = this.activity;
        if (compressionController.compressionTask != null) {
            if (!compressionController.compressionTask.finished) {
                UiUtils.showTransientToast(context, context.getString(R.string.compression_toast_exit));
            }
            compressionController.compressionTask.cancel(true);
            compressionController.compressionTask = null;
        }
        if (this.activity.disposables != null) {
            this.activity.disposables.clear();
        }
    }
}
