// Stand-in for ExoPlayer 1.x (no registry serves it): decides how much media the sources buffer.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public interface LoadControl {
    Allocator getAllocator();
}
