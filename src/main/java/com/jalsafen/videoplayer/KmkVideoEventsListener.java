/*
 * Callback interface for playback changes: play, pause, stop and resume.
 */
package com.jalsafen.videoplayer;

public interface KmkVideoEventsListener {
    void onPlay();
    void onPause();
    void onStop();
    void onResumed();
}
