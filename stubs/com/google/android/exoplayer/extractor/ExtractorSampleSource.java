// Stand-in for ExoPlayer 1.x (no registry serves it): a sample source over one media file read by extractors; extracts nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.UriDataSource;

public final class ExtractorSampleSource implements SampleSource {
    public ExtractorSampleSource(Uri uri, UriDataSource dataSource, Allocator allocator, int requestedBufferSize) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public long getDurationUs() {
        return ExoPlayer.UNKNOWN_TIME;
    }
}
