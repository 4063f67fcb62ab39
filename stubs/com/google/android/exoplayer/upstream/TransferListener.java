// Stand-in for ExoPlayer 1.x (no registry serves it): told of the data transfers of a source.
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
