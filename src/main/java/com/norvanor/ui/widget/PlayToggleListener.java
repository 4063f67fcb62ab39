/*
 * Lets a click toggle the preview's playback. If the preview is playing, it pauses and shows the
 * play button. Otherwise it resumes from the range bar's picker, hides the button and posts a
 * PlaybackTicker, which keeps the picker in step with playback.
 */
package com.norvanor.ui.widget;

import android.view.View;

import com.norvanor.log.Logger;

public final class PlayToggleListener implements View.OnClickListener {
    final VideoCompressorView view;

    public PlayToggleListener(VideoCompressorView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (this.view.videoPreview.isPlaying()) {
            this.view.videoPreview.pause();
            this.view.playVideoButton.setVisibility(View.VISIBLE);
            return;
        }
        // The picker is used only when it lies strictly between start and end; otherwise playback
        // restarts at the start. E.g. start 2000, end 8000, picker 8000 seeks to 2000, so the
        // ticker does not stop playback at once at the range end.
        if (this.view.frameRangeBar.getStartValue() >= this.view.frameRangeBar.getPickerValue() || this.view.frameRangeBar.getPickerValue() >= this.view.frameRangeBar.getEndValue()) {
            this.view.videoPreview.seekTo(this.view.frameRangeBar.getStartValue());
        } else {
            this.view.videoPreview.seekTo(this.view.frameRangeBar.getPickerValue());
        }
        this.view.videoPreview.start();
        this.view.playVideoButton.setVisibility(View.GONE);
        // The ticker re-posts itself every 50 ms while playback is inside the range.
        this.view.videoPreview.postDelayed(this.view.new PlaybackTicker(), 50);
        Logger.info("Preview video from " + this.view.frameRangeBar.getStartValue() + " to " + this.view.frameRangeBar.getEndValue());
    }
}
