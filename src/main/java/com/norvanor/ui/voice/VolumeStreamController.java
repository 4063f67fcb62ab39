package com.norvanor.ui.voice;

import android.app.Activity;
import android.media.AudioManager;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.call.MediaCallManager;
import com.norvanor.ui.base.ActivityLifecycleAdapter;

/**
 * This controller manages setting the volume control stream of an Activity.
 * In some call states the voice call stream is used; otherwise the stream
 * the Activity had when it was recorded is restored.
 */
public final class VolumeStreamController extends ActivityLifecycleAdapter {

    private final ObservableMonitor volumeController = new ObservableMonitor((byte) 0) {
        /**
         * Set the volume control stream to the voice call stream in those call states,
         * otherwise to the stream recorded from the Activity.
         * @throws ObservableException
         */
        @Override
        public void evaluate() throws ObservableException {
            // Starts from the stream recorded at pause, which is used when the call state is not
            // 2, 3 or 4.
            int volumeStream = streamType;
            int callState = MediaCallManager.getInstance(activity).getCallState();
            // call states that use the voice call stream
            if (2 == callState || 3 == callState || 4 == callState) {
                volumeStream = AudioManager.STREAM_VOICE_CALL;
            }
            // Only set it when it changes.
            if (volumeStream != activity.getVolumeControlStream()) {
                activity.setVolumeControlStream(volumeStream);
            }
        }
    };

    Activity activity;
    int streamType;

    @Override
    public void onActivityCreated(Activity activity) {
        // evaluate reads activity and streamType, which are only set in onActivityPaused.
        volumeController.start();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        volumeController.stop();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Records the activity and its current stream. evaluate falls back to this stream outside
        // the call states.
        this.activity = activity;
        streamType = activity.getVolumeControlStream();
    }
}
