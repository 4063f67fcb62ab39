/*
 * Compresses a trimmed span of a video file on an AsyncTask worker thread and reports the outcome
 * on the main thread through a CompressorListener. compressVideo uses MediaCompressor when the
 * share settings allow video sharing, otherwise LegacyVideoCompressor with the size cap, and turns
 * any Throwable into false. On failure, onPostExecute copies the untouched source to the output
 * path if the source is under the size cap. The public finished flag is set false before work
 * starts and true at the end of every completion or cancellation path; cancellation also deletes
 * the output path.
 */
package com.norvanor.ui.widget.compression;

import android.os.AsyncTask;
import android.os.Process;

import com.norvanor.assetssharing.VideoUploadSettings;
import com.norvanor.log.Logger;
import com.norvanor.media.LegacyVideoCompressor;
import com.norvanor.media.MediaCompressor;
import com.norvanor.media.VideoMediaInfo;
import com.norvanor.ui.widget.VideoCompressorView;
import com.norvanor.util.FileUtils;

import java.io.File;

/**
 * Task that compresses video in a background thread.
 */
public final class CompressTask extends AsyncTask {

    private final String sourcePath;
    /**
     * Span bounds passed to both compressors; on success their difference is reported as the
     * duration, e.g. 2 and 12 give 10.
     */
    private final int startOffset;
    private final int endOffset;
    private final String outputPath;
    private final VideoCompressorView.CompressorListener callback;
    private final VideoUploadSettings shareItem;
    public boolean finished;

    public CompressTask(
            final String sourcePath,
            final int startOffset,
            final int endOffset,
            final String outputPath,
            final VideoCompressorView.CompressorListener callback,
            final VideoUploadSettings shareItem) {
        this.sourcePath = sourcePath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.outputPath = outputPath;
        this.callback = callback;
        this.shareItem = shareItem;
    }

    @Override
    protected final void onPreExecute() {
        this.finished = false;
        if (this.callback != null) {
            this.callback.onPlaybackStarted();
        }
    }

    @Override
    protected final Boolean doInBackground(final Object[] ignore) {
        return compressVideo();
    }

    @Override
    protected final void onPostExecute(final Object resultObject) {
        // compressVideo only returns Boolean true or false, so this unboxing never sees null.
        final boolean result = ((Boolean) resultObject).booleanValue();

        if (result) {
            if (this.callback != null) {
                this.callback.onCompressionRequested(this.outputPath, this.sourcePath, this.endOffset - this.startOffset);
            }
        } else {
            // Fall back to the original file when it is small enough
            final boolean originalValid = FileUtils.getFileSizeMb(this.sourcePath) < this.shareItem.getMaxSizeMb();
            if (originalValid) {
                try {
                    FileUtils.copyFile(this.sourcePath, this.outputPath);
                } catch (final Exception e) {
                    // A failed copy reports onPlaybackStopped and returns early, so finished must
                    // be set here as well.
                    e.printStackTrace();
                    if (this.callback != null) {
                        this.callback.onPlaybackStopped();
                    }
                    this.finished = true;
                    return;
                }
                // The fallback reports the settings' full duration rather than end minus start,
                // because the copy is the whole untrimmed source.
                final int durationSeconds = this.shareItem.durationSeconds;
                if (this.callback != null) {
                    this.callback.onCompressionCancelled(this.outputPath, this.sourcePath, durationSeconds);
                }
            } else if (this.callback != null) {
                this.callback.onPlaybackStopped();
            }
        }

        this.finished = true;
    }

    @Override
    protected final void onCancelled(final Object result) {
        Logger.info("Compress Task - Video compression cancelled");
        this.finished = true;
        // Remove the partially written output
        final String tempDir = this.outputPath;
        try {
            FileUtils.deleteRecursively(tempDir);
        } catch (final Exception e) {
            Logger.error(e, "Unable to delete temporary file");
        }
    }

    private Boolean compressVideo() {

        // Raise the priority of the compression thread
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        try {
            if (this.shareItem.isVideoSharingAllowed()) {
                VideoMediaInfo info = new VideoMediaInfo(new File(sourcePath));
                MediaCompressor mediaCompressor = new MediaCompressor(info, this.outputPath, this.startOffset, this.endOffset);
                mediaCompressor.compress();
            } else {
                new LegacyVideoCompressor(this.sourcePath, this.outputPath, this.startOffset, this.endOffset, this.shareItem.getMaxSizeMb()).compress();
            }
        } catch (Throwable t) {
            Logger.error(t, "Could not compress video: " + this.sourcePath);
            return false;
        }

        return true;
    }
}
