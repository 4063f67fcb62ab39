/*
 * Click handler that reopens the compression progress dialog and stores it on the activity.
 */
package com.norvanor.media.preview;

import android.content.DialogInterface;

/**
 * "No" shows the progress again, since cancelling had already closed it.
 */
final class CompressionResumeClickListener implements DialogInterface.OnClickListener {
    final MediaPreviewActivity activity;

    CompressionResumeClickListener(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The new dialog replaces the closed one in progressDialog.
        this.activity.progressDialog = MediaPreviewActivity.showCompressionProgress(this.activity);
        // A touch outside the reopened dialog cannot cancel it.
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
    }
}
