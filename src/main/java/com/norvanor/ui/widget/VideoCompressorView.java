/*
 * A FrameLayout that previews a video for trimming before compression. The constructor inflates
 * the layout, binds the child views and injects dependencies. loadVideo points the shared
 * retriever at a file; FrameExtractTask then reads six thumbnails from it and fills the row above
 * the frame range bar. updateTrimRange copies the bar's start and end (ms) into trimRange and
 * shows the length as mm:ss. stopPreview undoes this: it pauses playback, cancels extraction and
 * releases the retriever. Helper listeners in this package work directly on the public fields.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.VideoUploadSettings;
import com.norvanor.chat2.ChatType;
import com.norvanor.log.Logger;
import com.norvanor.media.MediaUtils;
import com.norvanor.media.preview.MediaListAdapter;
import com.norvanor.thirdparty.android.widget.BbmVideoView;
import com.norvanor.ui.SquaredImageView;
import com.norvanor.ui.widget.framerangebar.FrameRangeBar;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaFileUtils;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoCompressorView extends FrameLayout {
    /**
     * loadVideo does not create this retriever, so it must be set before loadVideo runs;
     * stopPreview releases it and sets it to null.
     */
    public MediaMetadataRetriever retriever;
    @BindView(R.id.video_preview)
    public BbmVideoView videoPreview;
    @BindView(R.id.frame_bar)
    public FrameRangeBar frameRangeBar;
    @BindView(R.id.preview_video_section)
    public ImageView playVideoButton;
    @BindView(R.id.container_frame_preview)
    public LinearLayout framePreview;
    @BindView(R.id.video_info)
    public TextView videoInfo;
    @BindView(R.id.show_frame_progress)
    public View frameProgress;
    /**
     * frameRange[0] and [1] receive the bar's start and end in ms, so trimRange must be set before
     * any thumb moves.
     */
    public MediaListAdapter.MediaEditInfo trimRange;
    public VideoUploadSettings assetSettings;
    public int maxDurationMs = 500;
    public String filePath;
    EventTracker trackerType;
    /**
     * When true, deleteTempFile removes filePath recursively.
     */
    public boolean isTempFile;
    public boolean previewStarted = false;
    public FrameExtractTask frameTask;

    public VideoCompressorView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_video_compressor, this);
        // Binding must follow inflate so that the ids it looks up already exist.
        ButterKnife.bind(this);
        Alaskaki.getInstance().getAppComponent().inject(this);
    }

    public final void stopPreview() {
        pausePreview();
        if (this.frameTask != null) {
            // cancel(true) may interrupt extraction while it is still using the retriever, before
            // the retriever is released below.
            this.frameTask.cancel(true);
        }
        if (this.retriever != null) {
            try {
                this.retriever.release();
            } catch (java.io.IOException e) {
                // A failed release is only logged; the field is still cleared.
                Logger.warn(e, "Unable to release the retriever");
            }
            this.retriever = null;
        }
        this.filePath = null;
        this.previewStarted = false;
    }

    /**
     * Returns true only when the path is non-null and has a video track, type is non-null and the
     * retriever accepts the source. A temp file is deleted when type is null or the retriever
     * fails, but not when the path is invalid. filePath itself is not set here.
     */
    public final boolean loadVideo(String videoFilePath, ChatType type) {
        boolean isValidMediaFile = false;
        if (videoFilePath == null || !MediaUtils.hasVideoTrack(videoFilePath)) {
            Logger.info("Video file not provided, or " + videoFilePath + " is not a valid video file.");
            UiUtils.showToastFromResource(R.string.compression_invalid_video_toast);
        } else if (type == null) {
            Logger.info("Conversation Type is null");
            deleteTempFile();
        } else {
            try {
                MediaFileUtils.setRetrieverSource(this.retriever, videoFilePath);
                isValidMediaFile = true;
            } catch (Exception e) {
                Logger.error(e, "AssetSharing Cannot retrieve meta data from video path=" + videoFilePath, new Object[0]);
                deleteTempFile();
            }
        }
        return isValidMediaFile;
    }

    public final void updateTrimRange() {
        // E.g. start 5000 and end 95000 give 90000 ms: 1 minute and 30 seconds, shown as "01:30".
        // Seconds are truncated, and minutes are not capped at 59.
        int duration = this.frameRangeBar.getEndValue() - this.frameRangeBar.getStartValue();
        long durationMs = (long) duration;
        long durationMin = durationMs / 60000;
        this.videoInfo.setText(String.format("%02d:%02d", new Object[]{Long.valueOf(durationMin), Long.valueOf((durationMs % 60000) / 1000)}));
        MediaListAdapter.MediaEditInfo mediaEditInfo = this.trimRange;
        mediaEditInfo.frameRange[0] = this.frameRangeBar.getStartValue();
        mediaEditInfo = this.trimRange;
        mediaEditInfo.frameRange[1] = this.frameRangeBar.getEndValue();
    }

    public final void pausePreview() {
        // The null check lets this run after unbind has cleared videoPreview; stopPreview relies
        // on that.
        if (this.videoPreview != null && this.videoPreview.isPlaying()) {
            this.videoPreview.pause();
            this.playVideoButton.setVisibility(View.VISIBLE);
        }
    }

    public final void deleteTempFile() {
        if (this.isTempFile) {
            FileUtils.deleteRecursively(this.filePath);
        }
    }

    public String getOriginalFilePath() {
        return this.filePath;
    }

    /**
     * Follows playback. Each run posts a new ticker only while the preview is playing and before
     * the range end. On reaching the end, it pauses and snaps the picker to the end. If playback
     * stopped within 1 s of the full duration, the picker moves to the full duration.
     */
    final class PlaybackTicker implements Runnable {
        PlaybackTicker() {
        }

        @Override
        public final void run() {
            long durationInMilliseconds = VideoCompressorView.this.assetSettings.getDurationMs();
            if (VideoCompressorView.this.videoPreview.isPlaying()) {
                int currentProgress = VideoCompressorView.this.videoPreview.getCurrentPosition();
                int rangeEnd = VideoCompressorView.this.frameRangeBar.getEndValue();
                if (rangeEnd <= currentProgress) {
                    VideoCompressorView.this.videoPreview.pause();
                    VideoCompressorView.this.frameRangeBar.setPicker(rangeEnd);
                    if (VideoCompressorView.this.playVideoButton != null) {
                        VideoCompressorView.this.playVideoButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    VideoCompressorView.this.frameRangeBar.setPicker(currentProgress);
                    VideoCompressorView.this.videoPreview.postDelayed(new PlaybackTicker(), 50);
                }
            } else if (durationInMilliseconds - ((long) VideoCompressorView.this.videoPreview.getCurrentPosition()) < 1000) {
                VideoCompressorView.this.frameRangeBar.setPicker((int) durationInMilliseconds);
                if (VideoCompressorView.this.playVideoButton != null) {
                    VideoCompressorView.this.playVideoButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface CompressorListener {
        void onCompressionCancelled(String first, String second, int value);

        void onCompressionRequested(String first, String second, int value);

        void onDismissed();

        void onPlaybackStarted();

        void onPlaybackStopped();
    }

    /**
     * onPreExecute runs on the UI thread, hiding the bar's row and showing progress.
     * doInBackground decodes frames off the UI thread, and onPostExecute adds them as thumbnails
     * and swaps the views back.
     */
    public final class FrameExtractTask extends AsyncTask {
        /**
         * With weight 1, set in onPreExecute, the thumbnails share the row
         * equally.
         */
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        private View parentView;

        public FrameExtractTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The bar's parent is kept so onPostExecute can show it again.
            this.parentView = (View) VideoCompressorView.this.frameRangeBar.getParent();
            this.parentView.setVisibility(View.GONE);
            VideoCompressorView.this.frameProgress.setVisibility(View.VISIBLE);
            this.childLayoutParams.weight = 1.0f;
            VideoCompressorView.this.framePreview.removeAllViews();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            List<Bitmap> frameList = new ArrayList<>();
            long durationMilliseconds = VideoCompressorView.this.assetSettings.getDurationMs();
            // Six evenly spaced frames; getFrameAtTime expects microseconds.
            for (int i = 1; ((float) i) <= 6.0f; i++) {
                // E.g. duration 60000: i=1 gives 9999.5, truncated to 9999 ms, or 9999000 µs; i=6
                // gives 59999000 µs, just before the end. Option 0 is OPTION_PREVIOUS_SYNC.
                frameList.add(VideoCompressorView.this.retriever.getFrameAtTime((long) (durationMilliseconds / 6.0f * i - 0.5) * 1000L, 0));
            }
            return frameList;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // AsyncTask calls this only for a task that was not cancelled; a task cancelled by
            // stopPreview goes to onCancelled instead.
            List frames = (List) result;
            super.onPostExecute(frames);
            VideoCompressorView.this.frameProgress.setVisibility(View.GONE);
            this.parentView.setVisibility(View.VISIBLE);
            if (frames != null) {
                for (Bitmap bitmap : (List<Bitmap>) frames) {
                    SquaredImageView view = new SquaredImageView(VideoCompressorView.this.getContext());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setImageBitmap(bitmap);
                    VideoCompressorView.this.framePreview.addView(view, this.childLayoutParams);
                }
            }
        }
    }
}
