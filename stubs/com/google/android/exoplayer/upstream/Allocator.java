// Stand-in for ExoPlayer 1.x (no registry serves it): hands out the buffer memory that sources fill.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
