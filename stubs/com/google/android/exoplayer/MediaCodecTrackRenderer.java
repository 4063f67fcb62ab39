// Stand-in for ExoPlayer 1.x (no registry serves it): a renderer reading one sample source; decodes nothing.
package com.google.android.exoplayer;

import android.media.MediaCodec;

/**
 * Only prepares its source and reports its duration; ExoPlayer's renderer also decodes samples
 * through MediaCodec.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
    }

    protected final SampleSource source;
    protected final MediaCodecSelector codecSelector;

    protected MediaCodecTrackRenderer(SampleSource source, MediaCodecSelector codecSelector) {
        this.source = source;
        this.codecSelector = codecSelector;
    }

    @Override
    void prepare() throws ExoPlaybackException {
        try {
            source.prepare();
        } catch (java.io.IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    long getDurationUs() {
        return source.getDurationUs();
    }
}
