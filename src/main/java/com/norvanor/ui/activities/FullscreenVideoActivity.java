package com.norvanor.ui.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.jalsafen.videoplayer.KmkExoVideoView;
import com.jalsafen.videoplayer.KmkVideoEventsListener;
import com.jalsafen.videoplayer.Video;

/**
 * An activity that displays a {@code KmkExoVideoView} in a full-screen experience.
 * <p>
 * The system UI will be hidden whenever the user hasn't touched the screen for a given time.
 */
public class FullscreenVideoActivity extends BaliChildActivity {

    static final String EXTRA_VIDEO = ".video_parcel";
    private static final String EXTRA_STARTING_POSITION_IN_MILLISECONDS = ".position";
    static final String EXTRA_VIDEO_DURATION_IN_SECONDS = ".duration";
    private static final String EXTRA_WIDTH = ".width";
    private static final String EXTRA_HEIGHT = ".height";

    private int videoWidth;
    private int videoHeight;
    private KmkExoVideoView videoView;
    private Video video;

    /**
     * Every visibility runnable is posted on this one handler, so removeVisibilityCallbacks can
     * cancel any pending step of the show and hide cycle.
     */
    private final Handler handler = new Handler();

    /**
     * Sets up the UI in fullscreen immersive mode; optionally hiding the overlay controls.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public final void run() {
            // Hide the overlay actionbar.
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // A delayed removal of the systemUI visibility flags will be posted to reduce the
            // number of redraw calls (when doing fast consecutive toggles), and any previous
            // pending updates will remove the earlier pending redraw calls.
            FullscreenVideoActivity.this.removeVisibilityCallbacks();
            handler.postDelayed(hideSystemUiRunnable, 300);
        }
    };

    /**
     * Sets the {@code SystemUiVisibility} flags to hide the overlay controls.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {

        // InlinedApi is suppressed because these flag constants are compiled into the code even
        // when the running platform is older than they are.
        @SuppressLint("InlinedApi")
        @Override
        public final void run() {
            // Set layout flags to hide UI.
            final int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN

                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags,
            // and the LAYOUT flags keep the content full size so the video does not shift as the
            // bars come and go.
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };

    /**
     * Shows the overlay controls.
     */
    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public final void run() {
            // Show the overlay actionbar.
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            // Hide the controls again after a given time.
            scheduleHideControls(3000);
        }
    };


    /**
     * Keeps the screen on only while playback runs: play and resume set it, and pause and stop
     * clear it.
     */
    private final KmkVideoEventsListener videoEventsListener = new KmkVideoEventsListener() {
        @Override
        public final void onPlay() {
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        }

        @Override
        public final void onPause() {
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        }

        @Override
        public final void onStop() {
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        }

        @Override
        public final void onResumed() {
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_video);

        videoWidth = getIntent().getIntExtra(EXTRA_WIDTH, 0);
        videoHeight = getIntent().getIntExtra(EXTRA_HEIGHT, 0);
        // Both sizes must be non-zero, because updateVideoLayout divides by videoWidth and a zero
        // height would collapse the portrait layout.
        if (videoWidth == 0 || videoHeight == 0) {
            Logger.error("FullScreenVideo: Cannot play video in full-screen; width=%d height=%d",
                    videoWidth, videoHeight);
            finish();
            return;
        } else {
            videoView = (KmkExoVideoView) findViewById(R.id.fullscreen_video_player);
            videoView.setVideoEventsListener(videoEventsListener);
            videoView.setFullscreenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("FullScreenVideo: Minimizing");
                    FullscreenVideoActivity.this.finish();
                }
            });
            // Sizes the view for the starting orientation; later changes arrive through
            // onConfigurationChanged.
            updateVideoLayout(getResources().getConfiguration());
        }

        // Set up the user interaction to manually show or hide the system UI.
        ((FrameLayout) findViewById(R.id.fullscreen_video_root)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Only ACTION_UP does anything, but returning true for every action, ACTION_DOWN
                // included, keeps the rest of the gesture coming to this listener.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // If a clickable item was touched after being hidden, ensure it is
                        // displayed to the user.
                        if (getWindow() != null) {
                            final View decorView = getWindow().getDecorView();
                            if (decorView != null) {
                                // These flags leave out HIDE_NAVIGATION and FULLSCREEN so the bars
                                // come back, while the layout flags keep the video at full size.
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                                FullscreenVideoActivity.this.removeVisibilityCallbacks();
                                // Controls appear 300 ms after the tap, and showControlsRunnable
                                // hides them again 3000 ms after that.
                                handler.postDelayed(showControlsRunnable, 300);
                            }
                        }
                        Logger.debug("FullScreenVideo: ActionUp touch event");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    // A missing or empty ".uri" extra finishes the activity even though the views are already set
    // up.
    if (TextUtils.isEmpty(getIntent().getStringExtra(".uri"))) {
        Logger.error("FullScreenVideo: Cannot play video in full-screen since url is empty");
        finish();
        return;
    }

        final int durationInSeconds = getIntent().getIntExtra(EXTRA_VIDEO_DURATION_IN_SECONDS, 0);
        final long startingPositionInMilliseconds =
                getIntent().getLongExtra(EXTRA_STARTING_POSITION_IN_MILLISECONDS, 0);
        // Positions are compared in whole seconds. With a 90 s duration, 90999 ms divides to 90
        // and is accepted, while 91000 ms divides to 91 and finishes the activity.
        if (durationInSeconds <= 0 || startingPositionInMilliseconds < 0 ||
                startingPositionInMilliseconds / 1000 > durationInSeconds) {
            Logger.error("FullScreenVideo: Cannot play video in full-screen; duration=%d" +
                            " startingPositionInMilliseconds=%d",
                    durationInSeconds, startingPositionInMilliseconds);
            finish();
            return;
        }

        // The parcel is read from the intent only while video is still null; otherwise the stored
        // instance is reused.
        videoView.loadVideo(video != null ? video : (video = getIntent().
                getParcelableExtra(EXTRA_VIDEO)), startingPositionInMilliseconds);

        Logger.info("FullScreenVideo: Loaded video");
    }

    /**
     * Updates the size of the video for the given device configuration
     * @param configuration the current device configuration
     */
    private void updateVideoLayout(Configuration configuration) {
        final ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        // Landscape fills the screen. Portrait keeps the current width and takes its height from
        // the video's aspect ratio.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            // Multiplying before dividing keeps integer precision. A 1080 px wide screen with a
            // 1920x1080 video gives 1080 * 1080 / 1920 = 607 px.
            layoutParams.height = point.x * videoHeight / videoWidth;
        }
        Logger.debug("FullScreenVideo: New height=%d", layoutParams.height);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateVideoLayout(configuration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Trigger the initial hide() shortly after the activity has been created, to briefly hint
        // to the user that UI controls are available.
        scheduleHideControls(100);
    }

    @Override
    public void onPause() {
        // videoView stays null if onCreate finished before looking it up. Pending visibility steps
        // are dropped so none of them runs while paused.
        if (videoView != null) {
            videoView.pause();
        }
        removeVisibilityCallbacks();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping the view and detaching both listeners leaves it with no callbacks into this
        // activity.
        if (videoView != null) {
            videoView.stop();
            videoView.setFullscreenClickListener(null);
            videoView.setVideoEventsListener(null);
        }
        super.onDestroy();
    }

    /**
     * Removes all visibility related callbacks.
     */
    private void removeVisibilityCallbacks() {
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.removeCallbacks(showControlsRunnable);
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Schedules a {@code Runnable} to be run after the provided delay.
     *
     * @param delayMilliseconds The delay in milliseconds.
     */
    private void scheduleHideControls(final int delayMilliseconds) {
        // Cancelling first keeps at most one hide pending, so repeated calls only push the hide
        // later.
        removeVisibilityCallbacks();
        handler.postDelayed(hideControlsRunnable, delayMilliseconds);
    }
}
