/*
 * When the clip is longer than maxSeconds, moves the end thumb to maxSeconds and refreshes the
 * trim range. The trim-required toast shows in every case.
 */
package com.norvanor.ui.widget;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

public final class TrimRequiredRunnable implements Runnable {
    final int maxSeconds;
    final VideoCompressorView view;

    public TrimRequiredRunnable(VideoCompressorView view, int maxSeconds) {
        this.view = view;
        this.maxSeconds = maxSeconds;
    }

    @Override
    public final void run() {
        if (this.view.assetSettings.durationSeconds > this.maxSeconds) {
            // durationSeconds and maxSeconds are in seconds, but thumb values are milliseconds:
            // maxSeconds 30 gives an end of 30000.
            this.view.frameRangeBar.setEndThumbValue(this.maxSeconds * 1000);
            this.view.updateTrimRange();
        }
        UiUtils.showTransientToast(this.view.getContext(), this.view.getContext().getString(R.string.compression_dialog_trim_required));
    }
}
