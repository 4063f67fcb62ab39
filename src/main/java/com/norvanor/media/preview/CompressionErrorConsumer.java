/*
 * Error path of the image compression in compressImagesAndFinish. On the main thread it closes the
 * progress dialog, shows the failure toast and logs the throwable, and unlike the success path it
 * leaves the activity open.
 */
package com.norvanor.media.preview;

import io.reactivex.functions.Consumer;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

final class CompressionErrorConsumer implements Consumer {
    final MediaPreviewActivity activity;

    CompressionErrorConsumer(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        Throwable error = (Throwable) obj;
        this.activity.dismissProgress();
        UiUtils.showToast(this.activity, this.activity.getResources().getString(R.string.compression_progress_done_fail));
        Logger.warn(error, "Fail compress images with reason : " + error.getMessage());
    }
}
