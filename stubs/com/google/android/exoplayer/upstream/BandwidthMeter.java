// Stand-in for ExoPlayer 1.x (no registry serves it): estimates bandwidth from the transfers it is told of.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {
}
