package com.norvanor.media.preview;

import android.content.DialogInterface;

/**
 * "No" shows the progress again, since cancelling had already closed it.
 */
final class MediaPreviewActivity$6 implements DialogInterface.OnClickListener {
    final MediaPreviewActivity activity;

    MediaPreviewActivity$6(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.progressDialog = MediaPreviewActivity.showCompressionProgress(this.activity);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
    }
}
