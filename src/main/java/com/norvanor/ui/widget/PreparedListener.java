/*
 * Once the media player is prepared, installs a listener on the frame range bar; nothing is
 * installed when the bar is null. When a thumb moves, the listener keeps the start–end span within
 * getEstimatedSize() times 1000, seeks the preview to the moved thumb and refreshes the trim range
 * and duration label.
 */
package com.norvanor.ui.widget;

import android.media.MediaPlayer;

import com.norvanor.ui.widget.framerangebar.RangeListener;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoCompressorView view;

    public PreparedListener(VideoCompressorView view) {
        this.view = view;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (this.view.frameRangeBar != null) {
            this.view.frameRangeBar.setListener(new RangeListener() {
                @Override
                public final void onStartChanged(int start) {
                    // Moving the start drags the end thumb along so the span stays at the limit.
                    // E.g. getEstimatedSize() 30 gives a limit of 30000; with start 5000 and end
                    // 40000 the span is 35000, so end is set to 35000.
                    if (Math.abs(PreparedListener.this.view.frameRangeBar.getEndValue() - PreparedListener.this.view.frameRangeBar.getStartValue()) > PreparedListener.this.view.assetSettings.getEstimatedSize() * 1000) {
                        PreparedListener.this.view.frameRangeBar.setEndThumbValue(PreparedListener.this.view.frameRangeBar.getStartValue() + (PreparedListener.this.view.assetSettings.getEstimatedSize() * 1000));
                    }
                    // The clamp reads the bar's current values, but the seek uses the value passed
                    // to the callback.
                    PreparedListener.this.view.videoPreview.seekTo(start);
                    PreparedListener.this.view.updateTrimRange();
                }

                @Override
                public final void onEndChanged(int end) {
                    // Mirrors onStartChanged: an over-long span pulls the start thumb up to end
                    // minus the same limit.
                    if (Math.abs(PreparedListener.this.view.frameRangeBar.getEndValue() - PreparedListener.this.view.frameRangeBar.getStartValue()) > PreparedListener.this.view.assetSettings.getEstimatedSize() * 1000) {
                        PreparedListener.this.view.frameRangeBar.setStartThumbValue(PreparedListener.this.view.frameRangeBar.getEndValue() - (PreparedListener.this.view.assetSettings.getEstimatedSize() * 1000));
                    }
                    PreparedListener.this.view.videoPreview.seekTo(end);
                    PreparedListener.this.view.updateTrimRange();
                }
            });
        }
    }
}
