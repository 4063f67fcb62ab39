// Stand-in for ExoPlayer 1.x (no registry serves it): decides how much media the sources buffer.
package com.google.android.exoplayer;

public interface LoadControl {
}
