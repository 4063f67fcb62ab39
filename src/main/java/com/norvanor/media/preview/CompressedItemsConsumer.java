/*
 * Takes the main-thread result of the image compression set up by compressImagesAndFinish, a Pair
 * of a Boolean success flag and the converted MediaPreviewItem array. It closes the progress
 * dialog, then finishes the activity with the items, the pending video and the recorded flag.
 */
package com.norvanor.media.preview;

import android.support.v4.util.Pair;

import io.reactivex.functions.Consumer;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

final class CompressedItemsConsumer implements Consumer {
    final MediaPreviewActivity activity;
    final PendingMedia pendingMedia;

    CompressedItemsConsumer(MediaPreviewActivity activity, PendingMedia pendingMedia) {
        this.activity = activity;
        this.pendingMedia = pendingMedia;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        Pair result = (Pair) obj;
        this.activity.dismissProgress();
        // A false flag still finishes with whatever items came back; the failure toast is the only
        // difference.
        if (!((Boolean) result.first).booleanValue()) {
            UiUtils.showToast(this.activity, this.activity.getResources().getString(R.string.compression_progress_done_fail));
        }
        MediaPreviewActivity.PreviewResult.PreviewResultBuilder previewResultBuilder = new MediaPreviewActivity.PreviewResult.PreviewResultBuilder();
        previewResultBuilder.items = (MediaPreviewItem[]) result.second;
        previewResultBuilder.video = this.pendingMedia;
        previewResultBuilder.recorded = this.activity.params.isRecorded;
        this.activity.finishWithResult(previewResultBuilder);
    }
}
