/*
 * Cancel callback that opens the cancel confirmation through the activity's static helper and
 * stores the returned dialog in the activity's cancelDialog field.
 */
package com.norvanor.media.preview;

import android.content.DialogInterface;

/**
 * Cancelling progress asks for confirmation instead of stopping compression.
 */
final class CompressionProgressCancelListener implements DialogInterface.OnCancelListener {
    final MediaPreviewActivity activity;

    CompressionProgressCancelListener(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelDialog = MediaPreviewActivity.showCancelDialog(this.activity);
    }
}
