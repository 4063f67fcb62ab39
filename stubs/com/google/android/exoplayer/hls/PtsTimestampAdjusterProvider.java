// Stand-in for ExoPlayer 1.x (no registry serves it): shares timestamp adjusters between chunks.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
