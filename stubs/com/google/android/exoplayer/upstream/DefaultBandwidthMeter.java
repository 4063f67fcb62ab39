// Stand-in for ExoPlayer 1.x (no registry serves it): the default bandwidth meter.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
