/*
 * A press-and-hold button that records a voice note. Pressing down checks permissions, plays a
 * start sound, slides the recording panel in and starts pulsing animations. The slide's start
 * callback starts a once-a-second timer for the elapsed-time text, and its end callback starts the
 * VoiceRecorder. Releasing after the long-press timeout keeps the file, a quicker release discards
 * it, dragging past a quarter of the view's width cancels, and a recorder timeout finishes it;
 * every one of these paths goes through stopRecording, which reports to the RecordingListener.
 * Sounds are prepared lazily and released on detach.
 */
package com.norvanor.ui.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.animation.AnimatorAdapter;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.VoiceRecorder;
import com.norvanor.util.timeformat.DurationFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorderButton extends FrameLayout {

    /**
     * The start and stop sounds are read as file URIs from the ringtones folder on external
     * storage.
     */
    private static final String START_SOUND_URI =
            "file://" + Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_RINGTONES + File.separator + "voice_recording_start.wav";

    private static final String STOP_SOUND_URI =
            "file://" + Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_RINGTONES + File.separator + "voice_recording_stop.wav";
    /**
     * Fraction of this view's width that a drag must reach to cancel; with a 400 px width the
     * finger must be 100 px from the record button's left edge, in either direction.
     */
    private final double swipeThreshold = 0.25;
    @BindView(R.id.voice_record_button)
    public ImageView btnRecord;
    /**
     * Its recording flag and outputFile are read directly by the touch handler and by
     * stopRecording.
     */
    VoiceRecorder recorder;
    @BindView(R.id.container_recording)
    View containerRecording;
    @BindView(R.id.container_swipe_to_cancel)
    View containerSwipeToCancel;
    @BindView(R.id.tv_record_time)
    TextView tvRecordDuration;
    @BindView(R.id.tv_swipe_to_cancel)
    TextView tvSwipeToCancel;
    @BindView(R.id.inner_circle)
    ImageView innerCircle;
    @BindView(R.id.outer_circle)
    ImageView outerCircle;
    @BindView(R.id.img_recording)
    ImageView recordingRedDot;
    /**
     * Bound to the thread that created the view and fed by ticks from durationTimer's background
     * thread. It shows whole seconds since recordStartTime: a start at 1000 s and a tick at 1065 s
     * gives 65 s.
     */
    Handler durationHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            tvRecordDuration.setText(DurationFormat.formatDuration(System.currentTimeMillis() / 1000 - recordStartTime));
        }
    };
    private RecordingListener listener;
    private MediaPlayer startSound;
    private MediaPlayer stopSound;
    private boolean soundsReady = false;
    private ObjectAnimator outerCircleAnimator;
    private ObjectAnimator recordingDotAnimator;
    private long recordStartTime;
    private Timer durationTimer;
    /**
     * On a recorder timeout the recording is kept and reported as finished, just as on a normal
     * long release.
     */
    private VoiceRecorder.RecordingTimeoutListener recorderCallback = new VoiceRecorder.RecordingTimeoutListener() {
        @Override
        public void onTimeout() {
            setSwipeToCancelTranslation(0);
            if (soundsReady) {
                stopSound.start();
            }
            stopRecording(false);
        }
    };

    public VoiceRecorderButton(Context context) {
        super(context);
        init();
    }

    public VoiceRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        inflate(context, R.layout.view_voice_recorder_button, this);
        // Fills the @BindView fields from the inflated layout, which the touch handler and the
        // animators below rely on.
        ButterKnife.bind(this);

        btnRecord.setOnTouchListener(new OnTouchListener() {
            // pressTime is set on each ACTION_DOWN that starts recording, and it is compared with
            // the system long-press timeout on up and move events.
            long pressTime;
            long longPressTimeout = ViewConfiguration.getLongPressTimeout();

            @Override
            public boolean onTouch(View v, MotionEvent m) {
                boolean handled = false;

                if (m.getAction() == MotionEvent.ACTION_DOWN) {
                    // A second down while recording is consumed and ignored.
                    if (recorder.recording) {
                        handled = true;
                    } else {
                        List<String> permissionsNotGranted = getNotGrantedRequiredPermissionsForVoiceNote();
                        // Only the first missing permission is reported, so each press asks for at
                        // most one permission and recording does not start.
                        if (!permissionsNotGranted.isEmpty()) {
                            if (listener != null) {
                                listener.onPermissionRequired(permissionsNotGranted.get(0));
                            }
                            handled = true;
                        } else {
                            // count press time to see if we have a long press or single tap
                            pressTime = System.currentTimeMillis();

                            // Retries sound preparation if an earlier attempt failed or the view
                            // was detached since.
                            prepareSounds();

                            // If sound preparation failed, recording still starts without the
                            // start sound.
                            {
                                if (listener != null) {
                                    listener.onRecordingStarted();
                                }

                                if (soundsReady) {
                                    startSound.start();
                                }
                                // start the recording view off screen
                                Point displaySize = UiUtils.getDisplaySize(getContext());
                                // In RTL the panel starts one screen width to the left, otherwise
                                // one screen width to the right, and then slides to 0 over 300 ms.
                                // The listener attached to this slide starts the timer and, once
                                // the slide ends, the recorder.
                                int startPostion = UiUtils.isRtlConfiguration(getResources().getConfiguration()) ? -displaySize.x : displaySize.x;
                                containerRecording.setTranslationX(startPostion);
                                // animate to the proper position
                                containerRecording.animate()
                                        .translationX(0)
                                        .setDuration(300)
                                        .setListener(getRecordingContainerShowAnimationListener()).start();

                                innerCircle.setVisibility(VISIBLE);
                                outerCircle.setVisibility(VISIBLE);
                                recordingDotAnimator.start();
                                outerCircleAnimator.start();

                                v.setPressed(true);
                                handled = true;
                            }
                        }
                    }
                } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A release (or a cancelled gesture) within the long-press timeout counts as
                    // a tap. The tap discards the file and hides the panel.
                    if (System.currentTimeMillis() - pressTime < longPressTimeout) {
                        // discard recording
                        UiUtils.showToastFromResource(R.string.voice_recorder_clicked_message);
                        // On a tap the slide-in is cancelled and the panel is hidden at once,
                        // before the file is discarded.
                        containerRecording.animate().cancel();
                        containerRecording.setVisibility(GONE);
                        if (soundsReady) {
                            stopSound.start();
                        }
                        stopRecording(true);

                        // Clears the show listener left on the panel's animator.
                        containerRecording.animate().setListener(null);
                    } else {
                        // A long release stops and keeps the file only if the recorder is actually
                        // running.
                        if (recorder.recording) {
                            if (soundsReady) {
                                stopSound.start();
                            }
                            stopRecording(false);
                        }
                    }

                    // The swipe hint returns to its resting place after every up or cancel.
                    setSwipeToCancelTranslation(0);
                    v.setPressed(false);
                    handled = true;
                } else if (m.getAction() == MotionEvent.ACTION_MOVE) {
                    // x is measured from the record button's left edge, so it goes negative when
                    // the finger moves to the left of the button.
                    float x = MotionEventCompat.getX(m, 0);
                    setSwipeToCancelTranslation(x);

                    // Swipe cancelling applies only once the press is past the long-press timeout
                    // and the recorder is running.
                    if (recorder.recording && System.currentTimeMillis() - pressTime >= longPressTimeout) { // check long press in move action too
                        // check if touch is passed the cancel threshold
                        if (Math.abs(x) >= VoiceRecorderButton.this.getWidth() * swipeThreshold) {
                            // Past the threshold the file is discarded and the button is shown
                            // released; short of it, the button stays pressed.
                            setSwipeToCancelTranslation(0);
                            if (soundsReady) {
                                stopSound.start();
                            }
                            stopRecording(true);

                            v.setPressed(false);
                        } else {
                            v.setPressed(true);
                        }
                    }
                    handled = true;
                }

                return handled;
            }
        });

        recorder = new VoiceRecorder(context);
        // With the timeout callback attached here, a timeout also ends through
        // stopRecording(false).
        recorder.timeoutListener = recorderCallback;

        // The outer circle pulses between 20% and 40% alpha, 400 ms each way, reversing without
        // end until stopRecording cancels it.
        outerCircleAnimator = ObjectAnimator.ofFloat(outerCircle, ALPHA, 0.2f, 0.4f);
        outerCircleAnimator.setInterpolator(new AccelerateInterpolator());
        outerCircleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        outerCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        outerCircleAnimator.setDuration(400);

        // The red dot fades fully in and out on the same 400 ms cycle.
        recordingDotAnimator = ObjectAnimator.ofFloat(recordingRedDot, ALPHA, 0.0f, 1.0f);
        recordingDotAnimator.setInterpolator(new AccelerateInterpolator());
        recordingDotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        recordingDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        recordingDotAnimator.setDuration(400);

        // Sounds are prepared once up front so that the first press can play them.
        prepareSounds();
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    private AnimatorAdapter getRecordingContainerShowAnimationListener() {
        return new AnimatorAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the slide starts, the panel becomes visible, the time text resets and the
                // start time is taken in whole seconds.
                containerRecording.setVisibility(VISIBLE);
                tvRecordDuration.setText(R.string.voice_recorder_default_duration);
                durationTimer = new Timer();
                recordStartTime = System.currentTimeMillis() / 1000;
                TimerTask durationTask = new TimerTask() {
                    @Override
                    public void run() {
                        durationHandler.sendEmptyMessage(0);
                    }
                };

                // The first tick comes after 1 s and then one every second; stopRecording cancels
                // the timer.
                durationTimer.scheduleAtFixedRate(durationTask, 1000, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // actually start recording after showing the UI
                String filename = VoiceRecorder.createFileName();
                File file = new File(MediaStorage.getSentTextPath(filename));
                recorder.startRecording(file);
            }
        };
    }

    /**
     * Shared end of every recording path. It cancels the timer, hides the panel and stops the
     * recorder, then either deletes the output and reports onRecordingCancelled, or reports
     * onRecordingFinished with the file, which is null when the recorder has no output file.
     */
    public final void stopRecording(boolean discardVoiceFile) {
        if (durationTimer != null) {
            durationTimer.cancel();
        }

        containerRecording.setVisibility(GONE);

        recorder.stopRecording();
        com.google.common.base.Optional<File> recordingFile = recorder.outputFile;
        if (discardVoiceFile) {
            // With no output file, null is passed to the delete helper.
            FileUtils.deleteRecursively(recordingFile.isPresent() ? recordingFile.get().getAbsolutePath() : null);
            if (listener != null) {
                listener.onRecordingCancelled();
            }
        } else {
            if (listener != null) {
                listener.onRecordingFinished(recordingFile.isPresent() ? recordingFile.get() : null);
            }
        }

        // Hides the circles and cancels both pulsing animations; the next press starts them again.
        innerCircle.setVisibility(GONE);
        outerCircle.setVisibility(GONE);
        recordingDotAnimator.cancel();
        outerCircleAnimator.cancel();
    }

    private void setSwipeToCancelTranslation(float x) {
        containerSwipeToCancel.setTranslationX(x);
    }

    /**
     * Once soundsReady is true, no further preparation is attempted until the view is detached.
     * An IOException on either player leaves it false.
     */
    private void prepareSounds() {
        // soundsReady becomes true as soon as both asynchronous prepares have been requested,
        // before they complete.
        if (!soundsReady) {
            // Any players left from an earlier failed attempt are released before new ones are
            // made.
            releaseSounds();
            try {
                startSound = new MediaPlayer();
                startSound.setDataSource(getContext(), Uri.parse(START_SOUND_URI));
                startSound.prepareAsync();

                stopSound = new MediaPlayer();
                stopSound.setDataSource(getContext(), Uri.parse(STOP_SOUND_URI));
                stopSound.prepareAsync();

                soundsReady = true;
            } catch (IOException e) {
                Logger.warn(e, "Voice recorder sounds could not be prepared; recording goes on without them");
                soundsReady = false;
            }
        }
    }

    private void releaseSounds() {
        if (startSound != null) {
            startSound.release();
            startSound = null;
        }
        if (stopSound != null) {
            stopSound.release();
            stopSound = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes the next prepareSounds build fresh players instead of using the
        // released ones.
        soundsReady = false;
        releaseSounds();
    }

    /**
     * When UiUtils reports Marshmallow or later, returns RECORD_AUDIO and then
     * WRITE_EXTERNAL_STORAGE, each only if not granted; on earlier versions the list is always
     * empty.
     */
    private List<String> getNotGrantedRequiredPermissionsForVoiceNote() {
        List<String> notGrantedPermissions = new ArrayList<>();
        Context context = getContext();

        if (UiUtils.isMarshmallowOrLater()) {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                notGrantedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                notGrantedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return notGrantedPermissions;
    }

    /**
     * Callbacks from the button to its host; the button also works without one, since every call
     * is null-checked.
     */
    public interface RecordingListener {

        void onRecordingStarted();

        void onRecordingFinished(File file);

        void onRecordingCancelled();

        void onPermissionRequired(String permission);

    }
}
