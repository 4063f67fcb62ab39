package com.norvanor.media.preview;

import android.support.v4.util.Pair;

import io.reactivex.functions.Consumer;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

/**
 * Finishes even after a partial image failure, after showing a toast. The result holds the
 * converted items, the pending video and the recorded flag from params.
 */
final class MediaPreviewActivity$12 implements Consumer {
    final MediaPreviewActivity activity;
    final PendingMedia pendingMedia;

    MediaPreviewActivity$12(MediaPreviewActivity mediaPreviewActivity, PendingMedia pendingMedia) {
        this.activity = mediaPreviewActivity;
        this.pendingMedia = pendingMedia;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        Pair iVar = (Pair) obj;
        this.activity.dismissProgress();
        if (!((Boolean) iVar.first).booleanValue()) {
            UiUtils.showToast(this.activity, this.activity.getResources().getString(R.string.compression_progress_done_fail));
        }
        MediaPreviewItem[] mediaPreviewItemArr = (MediaPreviewItem[]) iVar.second;
        MediaPreviewActivity.PreviewResult.PreviewResultBuilder previewResultBuilder = new MediaPreviewActivity.PreviewResult.PreviewResultBuilder();
        previewResultBuilder.items = mediaPreviewItemArr;
        previewResultBuilder.video = this.pendingMedia;
        previewResultBuilder.recorded = this.activity.params.isRecorded;
        this.activity.finishWithResult(previewResultBuilder);
    }
}
