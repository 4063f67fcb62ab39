// Stand-in for ExoPlayer 1.x (no registry serves it): the sample source of an HLS stream, over its chunk source.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource {
    public interface EventListener {
    }

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, EventListener eventListener, int eventSourceId, int minLoadableRetryCount) {
        this.chunkSource = chunkSource;
    }

    @Override
    public void prepare() throws IOException {
        chunkSource.prepare();
    }

    @Override
    public long getDurationUs() {
        return chunkSource.getDurationUs();
    }
}
