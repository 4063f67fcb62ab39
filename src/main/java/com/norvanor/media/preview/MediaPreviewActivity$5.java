package com.norvanor.media.preview;

import android.content.DialogInterface;

/**
 * Cancelling progress asks for confirmation instead of stopping compression.
 */
final class MediaPreviewActivity$5 implements DialogInterface.OnCancelListener {
    final MediaPreviewActivity activity;

    MediaPreviewActivity$5(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelDialog = MediaPreviewActivity.showCancelDialog(this.activity);
    }
}
