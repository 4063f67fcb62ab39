/*
 * Runs the in-call screen for one voice or video call with the contact whose URI arrives in the
 * "user_uri" intent extra. A set of ObservableMonitor instances is started in onResume and stopped
 * in onPause. Each one reads MediaCallManager, AudioDeviceManager or the data model and pushes the
 * title, duration, security icon, quality text, audio route, camera buttons and video surfaces
 * into the views. The screen moves between a voice layout (large avatar, header, outgoing-video
 * placeholder) and a full-screen video layout through enterFullScreenVideo, showFullScreenVideo
 * and exitFullScreenVideo, which share isFullScreenVideo, isVisibleCallScreen and
 * layoutChangeListener. A CallStateListener reacts to the end of the call by closing the screen,
 * asking for a rating or explaining missing secure-call keys.
 */
package com.norvanor.ui.voice.activities;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.call.CallEndInfo;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.FloatingActionButton;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.dialogs.VoiceCallRatingDialog;
import com.norvanor.ui.dialogs.VoiceCallRatingOptionClickListener;
import com.norvanor.ui.notifications.NotificationIntents;
import com.norvanor.ui.voice.AudioChooserPopup;
import com.norvanor.ui.voice.PictureInPictureView;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.ProximityWakeLocks;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.brarovia.bbm.AudioDeviceManager;
import com.brarovia.bbm.BbmMediaCallService;
import com.brarovia.bbm.BbmPlatformVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are assigned in onCreate after setContentView. The monitors, listeners and lifecycle
 * methods below then dereference them without null checks, so they rely on the lookups in onCreate
 * having run.
 */
public class InCallActivity extends BaliChildActivity {
    /**
     * Set by remoteVideoMonitor from MediaCallManager.getRemoteViewport. Together with
     * localVideoViewport it decides whether enterFullScreenVideo proceeds, and callInfoMonitor
     * uses its absence to show the no-incoming-video overlay.
     */
    private BbmPlatformVideo.RenderViewport remoteVideoViewport;
    /**
     * GL surface taken from MediaCallManager.videoSurface by videoSurfaceMonitor and hosted in
     * videoContents. Both viewports are attached to it, and onResume and onPause forward the
     * GLSurfaceView lifecycle to it when it is non-null.
     */
    private GLSurfaceView videoView;
    /**
     * Overlay with the contact's avatar and a "not receiving video" message. callInfoMonitor shows
     * it and hides it again.
     */
    private View noIncomingVideoLayout;
    private InlineImageTextView notSharingVideoText;
    private AvatarView noVideoAvatarView;
    /**
     * Spinner shown beside the enable-camera button while a camera toggle is pending. Camera
     * callbacks hide it, and videoButtonsMonitor hides it during media recovery.
     */
    private ProgressBar videoButtonProgressBar;
    private BbmdsModel dataModel;
    private String userUri;
    /**
     * True once the call is in state 4. It is set in onCreate from the call state and in
     * onCallActive. It gates full-screen video, the chrome-hiding tap, and whether the local
     * preview goes into the picture-in-picture view or fills videoContents.
     */
    private boolean isVisibleCallScreen;
    /**
     * Tracks which layout is in force. enterFullScreenVideo sets it before its animations start,
     * showFullScreenVideo sets it, and exitFullScreenVideo clears it. callInfoMonitor also
     * requires it before showing the no-incoming-video overlay.
     */
    private boolean isFullScreenVideo;
    /**
     * Pending delayed hide of the call-quality text, kept so that a later good-quality reading can
     * cancel it before it fires. The runnable nulls this field itself when it runs.
     */
    private Runnable hideCallQualityRunnable;
    /**
     * Most recent rating dialog. onResume dismisses it if it is still showing.
     */
    private AlertDialog ratingDialog;
    /**
     * Either a proximity wake lock or a proximity-sensor controller, or null when neither is
     * available. Every use checks for null.
     */
    private ProximityWakeLocks.Controllable proximityLock;
    private FloatingActionButton enableCameraButton;
    private FloatingActionButton endCallButton;
    private FloatingActionButton muteButton;
    private ImageButton speakerButton;
    private ImageButton cameraToggleButton;
    private ImageView audioDropDown;
    private TextView callTitle;
    private TextView callSubtitle;
    /**
     * The package-private title, subtitle and avatar views belong to the voice layout. The private
     * callTitle and callSubtitle live in the action bar's custom view and are shown in full-screen
     * video.
     */
    InlineImageTextView voiceModeCallTitle;
    TextView voiceModeCallSubtitle;
    AvatarView callerAvatarView;
    ViewGroup voiceRoot;
    View callDetailsHeader;
    /**
     * Container for the shared video surface. In the voice layout it is sized and placed over the
     * outgoing-video placeholder. In full-screen video it fills voiceRoot.
     */
    private FrameLayout videoContents;
    /**
     * Invisible Space views that only mark where the outgoing-video preview goes in portrait and
     * in landscape. layoutChangeListener copies their size and position onto videoContents.
     */
    private Space outgoingVideoSpace;
    private Space outgoingVideoSpaceLandscape;
    private PictureInPictureView pipView;
    private BbmPlatformVideo.RenderViewport localVideoViewport;
    /**
     * Observable flag set in onAttachedToWindow and cleared in onDetachedFromWindow.
     * cameraResumeMonitor reads it so that the camera is re-enabled only while the window is
     * attached.
     */
    private MutableValue<Boolean> attachedToWindow = new MutableValue<>(Boolean.valueOf(false));
    /**
     * Main-looper handler for deferred UI work. It runs the 5-second hide of the quality text, the
     * one-second re-enable of the camera buttons, and layout-param changes that must not run
     * inside a layout pass.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps videoContents over the outgoing-video placeholder while the voice layout is shown, so
     * the local preview sits inside the placeholder. onCreate attaches it for the voice layout,
     * enterFullScreenVideo removes it, and it is re-added when exitFullScreenVideo's height
     * animation ends. resetVideoLayout undoes the size and margins it sets.
     */
    final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            // The avatar is resized on every layout so that it keeps filling the space below the
            // header.
            InCallActivity.this.updateAvatarHeight();
            View placeholder;
            // Chooses the placeholder Space for the current orientation. onConfigurationChanged
            // hides the portrait one in landscape.
            if (InCallActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                placeholder = InCallActivity.this.outgoingVideoSpaceLandscape;
            } else {
                placeholder = InCallActivity.this.outgoingVideoSpace;
            }
            // The existing LayoutParams object is changed in place. No setLayoutParams or
            // requestLayout call is made here.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) InCallActivity.this.videoContents.getLayoutParams();
            layoutParams.height = placeholder.getMeasuredHeight();
            layoutParams.width = placeholder.getMeasuredWidth();
            // The placeholder's screen position becomes the container's margins.
            int[] location = new int[2];
            placeholder.getLocationOnScreen(location);
            if (UiUtils.isDefaultLocaleRtl()) {
                // In RTL, the right margin is the gap from the placeholder's right edge to
                // voiceRoot's right edge. Example: root width 1080, placeholder x 700 and width
                // 300 give 1080 - 700 - 300 = 80.
                layoutParams.rightMargin = (InCallActivity.this.voiceRoot.getMeasuredWidth() - location[0]) - layoutParams.width;
            } else {
                layoutParams.leftMargin = location[0];
            }
            layoutParams.topMargin = location[1];
        }
    };
    /**
     * Chooses the icon shown beside both subtitles. A secure call gets the protected icon in the
     * action bar and the passphrase drawable in voice mode. A non-secure call with peer video
     * available gets the unlocked icon. Otherwise the icons are cleared. Nothing changes unless
     * the contact's shareState is YES. In RTL the icon goes in the right-hand slot instead of the
     * left.
     */
    private final ObservableMonitor secureIndicatorMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            if (InCallActivity.this.dataModel.getUser(InCallActivity.this.userUri).shareState == TriState.YES) {
                MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
                if (instance.isSecureCall()) {
                    if (UiUtils.isDefaultLocaleRtl()) {
                        InCallActivity.this.callSubtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.protected_call, 0);
                        InCallActivity.this.voiceModeCallSubtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, Passphrases.getPassphraseDrawable(InCallActivity.this), null);
                    } else {
                        InCallActivity.this.callSubtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protected_call, 0, 0, 0);
                        InCallActivity.this.voiceModeCallSubtitle.setCompoundDrawablesWithIntrinsicBounds(Passphrases.getPassphraseDrawable(InCallActivity.this), null, null, null);
                    }
                } else if (instance.isPeerVideoAvailable()) {
                    if (UiUtils.isDefaultLocaleRtl()) {
                        InCallActivity.this.callSubtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_voice_unlocked, 0);
                        InCallActivity.this.voiceModeCallSubtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, InCallActivity.this.getResources().getDrawable(R.drawable.ic_voice_unlocked), null);
                    } else {
                        InCallActivity.this.callSubtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_voice_unlocked, 0, 0, 0);
                        InCallActivity.this.voiceModeCallSubtitle.setCompoundDrawablesWithIntrinsicBounds(InCallActivity.this.getResources().getDrawable(R.drawable.ic_voice_unlocked), null, null, null);
                    }
                } else {
                    // The icons are cleared with setCompoundDrawables because there are no bounds
                    // to compute when every slot is null.
                    InCallActivity.this.voiceModeCallSubtitle.setCompoundDrawables(null, null, null, null);
                    InCallActivity.this.callSubtitle.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    };
    /**
     * Shows the call-quality text only in call state 4 with a quality value of 2 or more. Values 2
     * and 3 each get their own icons and colour. Any other reading schedules the text to turn
     * invisible 5 seconds later, so it lingers briefly after quality improves or the state
     * changes.
     */
    private final ObservableMonitor callQualityMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            int callQuality = MediaCallManager.getInstance(InCallActivity.this).callQuality.get().intValue();
            final TextView textView = (TextView) InCallActivity.this.findViewById(R.id.call_quality_text);
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (instance.getCallState() == 4 && callQuality >= 2) {
                // Cancels a pending hide, so the text stays up for as long as quality remains at 2
                // or more.
                if (InCallActivity.this.hideCallQualityRunnable != null) {
                    InCallActivity.this.uiHandler.removeCallbacks(InCallActivity.this.hideCallQualityRunnable);
                }
                // With video the text gets a solid background colour, and in voice mode a
                // transparent one.
                if (instance.hasVideo()) {
                    textView.setBackgroundColor(InCallActivity.this.getResources().getColor(R.color.call_quality_background));
                } else {
                    textView.setBackgroundColor(InCallActivity.this.getResources().getColor(R.color.transparent));
                }
                textView.setVisibility(View.VISIBLE);
                // Fallback for quality values above 3, which also get no icons. As an ARGB colour
                // int, -1 is opaque white.
                int color = -1;
                Resources resources = InCallActivity.this.getResources();
                Drawable infoIcon;
                Drawable connectionIcon;
                switch (callQuality) {
                    case 2:
                        connectionIcon = resources.getDrawable(R.drawable.moderate_connection);
                        infoIcon = InCallActivity.this.getResources().getDrawable(R.drawable.call_info_moderate);
                        color = resources.getColor(R.color.call_moderate_quality);
                        break;
                    case 3:
                        connectionIcon = resources.getDrawable(R.drawable.poor_connection);
                        infoIcon = InCallActivity.this.getResources().getDrawable(R.drawable.call_info_poor);
                        color = resources.getColor(R.color.call_poor_quality);
                        break;
                    default:
                        infoIcon = null;
                        connectionIcon = null;
                        break;
                }
                textView.setTextColor(color);
                // In RTL the two icons swap slots, which keeps the connection icon on the start
                // side.
                if (UiUtils.isDefaultLocaleRtl()) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(infoIcon, null, connectionIcon, null);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(connectionIcon, null, infoIcon, null);
                }
            } else {
                if (InCallActivity.this.hideCallQualityRunnable != null) {
                    InCallActivity.this.uiHandler.removeCallbacks(InCallActivity.this.hideCallQualityRunnable);
                }
                // Each evaluation outside the visible range replaces the pending hide and restarts
                // the 5-second countdown. The runnable captures the textView found in this
                // evaluation.
                InCallActivity.this.hideCallQualityRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        textView.setVisibility(View.INVISIBLE);
                        InCallActivity.this.hideCallQualityRunnable = null;
                    }
                };
                InCallActivity.this.uiHandler.postDelayed(InCallActivity.this.hideCallQualityRunnable, 5000L);
            }
        }
    };
    /**
     * Fills the titles, avatars, overlay text and subtitle from the contact's profile and the call
     * state. None of these is touched until the profile exists, meaning getExists is YES. It then
     * shows or hides the no-incoming-video overlay. Both of these steps are skipped when userUri
     * is empty.
     */
    private final ObservableMonitor callInfoMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (!TextUtils.isEmpty(InCallActivity.this.userUri)) {
                UserProfile user = InCallActivity.this.dataModel.getUser(InCallActivity.this.userUri);
                if (user.getExists() == TriState.YES) {
                    String name = ConversationText.rawName(user);
                    InCallActivity.this.callTitle.setText(name);
                    InCallActivity.this.voiceModeCallTitle.setText(name);
                    // The contact's raw name is inserted into the "not receiving video" string.
                    InCallActivity.this.notSharingVideoText.setText(InCallActivity.this.getString(R.string.video_not_receiving_video, name));
                    InCallActivity.this.callerAvatarView.setContent(user);
                    InCallActivity.this.noVideoAvatarView.setContent(user);
                    InCallActivity.this.callerAvatarView.setLimitedLengthAnimation(true);
                    // Starts empty, so a call that matches neither branch below clears both
                    // subtitles.
                    String charSequence = "";
                    boolean isMuted = instance.isMuted();
                    long callDuration = instance.getCallDuration();
                    // isActiveCallWithContact is checked first. A call that matches both checks
                    // therefore shows calling or connecting text rather than a duration. Call
                    // state 2 picks the calling text, and any other state picks the connecting
                    // text.
                    if (instance.isActiveCallWithContact(user)) {
                        charSequence = instance.getCallState() == 2 ? InCallActivity.this.getString(R.string.voicecall_status_calling) : InCallActivity.this.getString(R.string.voicecall_status_connecting);
                    } else if (instance.isConnectedToContact(user)) {
                        if (instance.isMediaRecovering()) {
                            charSequence = InCallActivity.this.getString(R.string.call_recovery);
                        } else {
                            int durationText = instance.isSecureCall() ? R.string.secure_voicecall_status_duration
                                    : R.string.voicecall_status_duration;
                            // Mute takes precedence over the secure variant: when isMuted is true
                            // the mute string is used even on a secure call. The duration comes
                            // from getCallDuration in milliseconds, formatted by
                            // UiUtils.formatDurationMillis.
                            charSequence = InCallActivity.this.getString(isMuted
                                    ? R.string.voicecall_status_duration_while_mute : durationText, UiUtils.formatDurationMillis(callDuration));
                        }
                    }
                    InCallActivity.this.callSubtitle.setText(charSequence);
                    InCallActivity.this.voiceModeCallSubtitle.setText(charSequence);
                }
                // The overlay appears only when all of these hold: local video is on, there is no
                // remote viewport, the call screen is visible and full-screen, the call is in
                // state 4, and more than 3000 ms of the call have passed. This keeps a short gap
                // at startup from showing it. It is hidden again once local video stops or remote
                // video arrives. The visibility checks stop each branch from re-applying a state
                // that is already in place.
                if (instance.getLocalViewport() != null && instance.getRemoteViewport() == null && InCallActivity.this.isVisibleCallScreen && instance.getCallState() == 4 && InCallActivity.this.isFullScreenVideo && InCallActivity.this.noIncomingVideoLayout.getVisibility() == View.GONE && instance.getCallDuration() > 3000L) {
                    InCallActivity.this.noIncomingVideoLayout.setVisibility(View.VISIBLE);
                } else if ((instance.getLocalViewport() == null || instance.getRemoteViewport() != null) && InCallActivity.this.noIncomingVideoLayout.getVisibility() == View.VISIBLE) {
                    InCallActivity.this.noIncomingVideoLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Handles the camera buttons when a camera exists and video calling is available. The
     * switch-camera button shows only with local video on and more than one camera. The enable
     * button is enabled only in call state 4 and while media is not recovering. Both buttons are
     * hidden when video is unavailable, the chat service is disabled, or the camera count is zero
     * or less. If neither branch applies, visibility is left as it is.
     */
    private final ObservableMonitor videoButtonsMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (instance.hasCamera() && instance.isVideoCallAvailable()) {
                // Example: local viewport present and getCameraCount() returns 2, so the toggle is
                // VISIBLE. With a count of 1 it is GONE.
                InCallActivity.this.cameraToggleButton.setVisibility(instance.getLocalViewport() != null && instance.callService.get().getCameraCount() > 1 ? View.VISIBLE : View.GONE);
                InCallActivity.this.enableCameraButton.setVisibility(View.VISIBLE);
                boolean recovering = instance.isMediaRecovering();
                InCallActivity.this.enableCameraButton.setEnabled(!recovering && instance.getCallState() == 4);
                // Media recovery hides any spinner left from a pending camera toggle.
                if (recovering && InCallActivity.this.videoButtonProgressBar.getVisibility() == View.VISIBLE) {
                    InCallActivity.this.videoButtonProgressBar.setVisibility(View.GONE);
                }
            } else if (!instance.isVideoCallAvailable() || !instance.isChatServiceEnabled() || instance.callService.get().getCameraCount() <= 0) {
                // The toast appears only when local video was on and video calling has become
                // unavailable.
                if (instance.isLocalVideoActive() && !instance.isVideoCallAvailable()) {
                    Toast.makeText(InCallActivity.this, InCallActivity.this.getResources().getString(R.string.video_chat_cannot_be_started), Toast.LENGTH_LONG).show();
                }
                InCallActivity.this.cameraToggleButton.setVisibility(View.GONE);
                InCallActivity.this.enableCameraButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shows the mute state on the mute button and the icon for the current audio route. A null or
     * unlisted route shows the handset icon. It also decides whether the route drop-down arrow is
     * shown, and starts or stops the proximity lock.
     */
    private final ObservableMonitor audioMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            boolean isMuted = instance.isMuted();
            InCallActivity.this.muteButton.setButtonSelected(isMuted);
            InCallActivity.this.muteButton.setFloatingActionButtonDrawable(InCallActivity.this.getResources().getDrawable(isMuted ? R.drawable.ic_mute_on : R.drawable.ic_mute_off));
            AudioDeviceManager.AudioDevice audioRoute = instance.getAudioRoute();
            if (audioRoute != null) {
                switch (audioRoute) {
                    case SPEAKER:
                        InCallActivity.this.speakerButton.setImageResource(R.drawable.ic_speaker);
                        break;
                    case HEADSET:
                        InCallActivity.this.speakerButton.setImageResource(R.drawable.ic_wired_headset);
                        break;
                    case BTSCO:
                        InCallActivity.this.speakerButton.setImageResource(R.drawable.ic_bluetooth);
                        break;
                    default:
                        InCallActivity.this.speakerButton.setImageResource(R.drawable.ic_handset);
                        break;
                }
            } else {
                InCallActivity.this.speakerButton.setImageResource(R.drawable.ic_handset);
            }
            // Wired headset and DEFAULT are treated as one choice, so DEFAULT is dropped when
            // HEADSET is present. Example: [DEFAULT, HEADSET, SPEAKER] becomes [HEADSET, SPEAKER],
            // size 2, so the arrow stays invisible; adding BTSCO makes 3 and shows it.
            // audioSelectorClickListener and audioDeviceListener use the same filter and
            // threshold, which keeps the arrow in step with whether a popup opens.
            ArrayList<AudioDeviceManager.AudioDevice> devices = AudioDeviceManager.getInstance(InCallActivity.this).getAvailableDevices();
            if (devices.contains(AudioDeviceManager.AudioDevice.HEADSET) && devices.contains(AudioDeviceManager.AudioDevice.DEFAULT)) {
                devices.remove(AudioDeviceManager.AudioDevice.DEFAULT);
            }
            InCallActivity.this.audioDropDown.setVisibility(devices.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            // The proximity lock is only needed while the phone is held to the ear
            if (!instance.hasVideo() && audioRoute != AudioDeviceManager.AudioDevice.SPEAKER && audioRoute != AudioDeviceManager.AudioDevice.BTSCO
                    && audioRoute != AudioDeviceManager.AudioDevice.HEADSET || InCallActivity.this.proximityLock == null) {
                // The first branch also catches a null proximityLock, so the else branch only runs
                // with a lock present. There, video or a speaker, Bluetooth or headset route stops
                // the lock.
                if (InCallActivity.this.proximityLock != null) {
                    InCallActivity.this.proximityLock.start();
                }
            } else {
                InCallActivity.this.proximityLock.stop();
            }
        }
    };
    /**
     * Moves the current video surface from MediaCallManager into videoContents. It is first
     * detached from any previous parent, because a View can have only one parent. Nothing is
     * re-added when it is already the first child.
     */
    private final ObservableMonitor videoSurfaceMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            // videoView is overwritten on every evaluation, including with null. A null surface
            // leaves videoContents unchanged.
            InCallActivity.this.videoView = instance.videoSurface.get();
            if (InCallActivity.this.videoView != null && (InCallActivity.this.videoContents.getChildCount() == 0 || InCallActivity.this.videoContents.getChildAt(0) != InCallActivity.this.videoView)) {
                if (InCallActivity.this.videoView.getParent() != null) {
                    ((ViewGroup) InCallActivity.this.videoView.getParent()).removeView(InCallActivity.this.videoView);
                }
                InCallActivity.this.videoContents.removeAllViews();
                InCallActivity.this.videoContents.addView(InCallActivity.this.videoView);
            }
        }
    };
    /**
     * Only acts when a camera exists. On the visible call screen the local viewport goes into the
     * picture-in-picture view. Before that, it fills videoContents as a full-size preview, with 1
     * as the last argument where the remote viewport uses 0. The enable-camera button is selected
     * and shows the video-off icon while there is no local viewport.
     */
    private final ObservableMonitor localVideoMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (instance.hasCamera()) {
                InCallActivity.this.localVideoViewport = instance.getLocalViewport();
                if (InCallActivity.this.isVisibleCallScreen) {
                    InCallActivity.this.pipView.attachViewport(InCallActivity.this.localVideoViewport, InCallActivity.this.videoView);
                } else if (InCallActivity.this.localVideoViewport != null) {
                    InCallActivity.this.videoContents.setVisibility(View.VISIBLE);
                    InCallActivity.this.localVideoViewport.setPositionAndSize(0.0f, 0.0f, 1.0f, 1.0f, 1);
                }
                // A null local viewport means local video is off, so the button is shown selected
                // with the video-off icon.
                InCallActivity.this.enableCameraButton.setButtonSelected(InCallActivity.this.localVideoViewport == null);
                InCallActivity.this.enableCameraButton.setFloatingActionButtonDrawable(InCallActivity.this.getResources().getDrawable(InCallActivity.this.localVideoViewport == null ? R.drawable.ic_video_off : R.drawable.ic_video_on));
                // On the visible call screen, local video alone is enough to switch to full-screen
                // video.
                if (InCallActivity.this.isVisibleCallScreen && InCallActivity.this.localVideoViewport != null) {
                    InCallActivity.this.enterFullScreenVideo();
                }
            }
        }
    };
    /**
     * A remote viewport is stretched over the whole surface and switches the screen to full-screen
     * video. When it goes away, the voice layout returns only if hasVideo is also false. With
     * local video still on, the full-screen layout stays.
     */
    private final ObservableMonitor remoteVideoMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            InCallActivity.this.remoteVideoViewport = instance.getRemoteViewport();
            if (InCallActivity.this.remoteVideoViewport != null) {
                InCallActivity.this.remoteVideoViewport.setPositionAndSize(0.0f, 0.0f, 1.0f, 1.0f, 0);
                InCallActivity.this.enterFullScreenVideo();
            } else if (!instance.hasVideo()) {
                InCallActivity.this.exitFullScreenVideo();
            }
        }
    };
    /**
     * Pairs with onPause, which pauses an active camera and sets localCameraOn. Once the window is
     * attached and the call is in state 4, the camera is re-enabled through the shared
     * cameraOperationCallback. This monitor does not clear localCameraOn.
     */
    private final ObservableMonitor cameraResumeMonitor = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            int callState = instance.getCallState();
            if (InCallActivity.this.attachedToWindow.get() && callState == 4 && instance.localCameraOn) {
                instance.setLocalCameraEnabled(true, InCallActivity.this.cameraOperationCallback);
            }
        }
    };
    /**
     * Registered in onResume through setCallListener and removed in onDestroy.
     */
    private final MediaCallManager.CallStateListener callStateListener = new MediaCallManager.CallStateListener() {
        @Override
        public final void onCallFinished(boolean rateCall, int reason) {
            // The rating takes priority. On the visible call screen with rateCall set, the rating
            // dialog opens and the screen stays open until the dialog is cancelled. Otherwise,
            // reason 39 waits for the contact's profile and explains the missing secure-call keys.
            // Any other end simply finishes.
            if (InCallActivity.this.isVisibleCallScreen && rateCall) {
                BbmMediaCallService.CallResultDetails callResultDetails = new BbmMediaCallService.CallResultDetails();
                // The last call's ID and result code are read from the call service into
                // callResultDetails.
                BbmMediaCallService.getInstance().getLastCallInfo(callResultDetails);
                InCallActivity.this.showCallRatingDialog(callResultDetails.callID, callResultDetails.callResult);
            } else if (reason == 39) {
                // test returns false while the profile's existence is MAYBE, and true once it is
                // YES or NO. The dialog is built only for YES.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        UserProfile user = InCallActivity.this.dataModel.getUser(InCallActivity.this.userUri);
                        boolean done;
                        if (user.getExists() == TriState.MAYBE) {
                            done = false;
                        } else {
                            if (user.getExists() == TriState.YES) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(InCallActivity.this, R.style.BBMAppTheme_dialog);
                                // When isSecureSendRequired is true, OK also sends a key-exchange
                                // request with a freshly generated passphrase. In both cases OK
                                // finishes the activity. The two message strings cover the two
                                // cases.
                                final boolean isSecureSendRequired = Passphrases.isSecureSendRequired(InCallActivity.this.dataModel, user);
                                int message = isSecureSendRequired ? R.string.secure_call_missing_keys_auto_passphrase
                                        : R.string.secure_call_missing_keys_manual_passphrase;
                                builder.setMessage(InCallActivity.this.getString(message))
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        if (isSecureSendRequired) {
                                            Passphrases.sendKeyExchangeRequest(InCallActivity.this.userUri, Passphrases.generatePassphrase(InCallActivity.this), true);
                                        }
                                        InCallActivity.this.finish();
                                    }
                                }).create().show();
                            }
                            done = true;
                        }
                        return done;
                    }
                });
            } else {
                InCallActivity.this.finish();
            }
        }

        @Override
        public final void onCallReset() {
        }

        @Override
        public final void onCallActive() {
            // On becoming active the phone vibrates for 500 ms if peer video is available. The
            // screen is then marked visible, the up arrow is shown, and full-screen video is
            // tried; this does nothing unless a viewport exists.
            if (MediaCallManager.getInstance(InCallActivity.this).isPeerVideoAvailable()) {
                ((Vibrator) InCallActivity.this.getSystemService("vibrator")).vibrate(500L);
            }
            InCallActivity.this.isVisibleCallScreen = true;
            InCallActivity.this.setHomeEnabled(true);
            InCallActivity.this.enterFullScreenVideo();
        }

        @Override
        public final void onCallReconnecting() {
        }

        @Override
        public final void onCallRingingOutgoing() {
        }
    };
    /**
     * Hides the navigation and status bars only while video is showing on the visible call screen.
     */
    private View.OnClickListener hideChromeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            View decorView = InCallActivity.this.getWindow().getDecorView();
            if (MediaCallManager.getInstance(InCallActivity.this).hasVideo() && InCallActivity.this.isVisibleCallScreen && (decorView.getVisibility() & 2) == 0) {
                Logger.debug("Hide chrome", InCallActivity.class);
                // LAYOUT_STABLE and the two LAYOUT flags keep the content laid out as if the bars
                // were present, so hiding them does not resize the video. The system UI listener
                // set in onCreate then hides the action bar and call icons.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    };
    /**
     * Toggles local video: it turns the camera on when localVideoViewport is null and off
     * otherwise. Without CAMERA permission on a locked device, a dialog first asks the user to
     * unlock, and its button issues the request. On an unlocked device the permission is requested
     * directly, and the click ends if requestPermission returns false. onRequestPermissionsResult
     * enables the camera after request code 24 is granted.
     */
    private View.OnClickListener enableCameraClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("CameraEnable clicked", InCallActivity.class);
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (instance.isVideoCallAvailable()) {
                if (!PermissionUtils.hasPermission(InCallActivity.this, "android.permission.CAMERA")) {
                    if (((KeyguardManager) InCallActivity.this.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                        Logger.error("Camera permission required, device locked.", InCallActivity.class, new Object[0]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(InCallActivity.this, R.style.BBMAppTheme_dialog);
                        builder.setMessage(R.string.unlock_for_camera_permission);
                        builder.setPositiveButton(R.string.unlock_for_permission, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // Request code 24 is the one onRequestPermissionsResult accepts
                                // before enabling the camera.
                                PermissionUtils.requestPermission(InCallActivity.this, "android.permission.CAMERA", 24, R.string.rationale_camera);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.getContext();
                        builder.show();
                        return;
                    }
                    if (!PermissionUtils.requestPermission(InCallActivity.this, "android.permission.CAMERA", 24, R.string.rationale_camera)) {
                        return;
                    }
                }
                // The button stays disabled and the spinner visible until cameraOperationCallback
                // reports back.
                instance.setLocalCameraEnabled(InCallActivity.this.localVideoViewport == null, InCallActivity.this.cameraOperationCallback);
                InCallActivity.this.enableCameraButton.setEnabled(false);
                InCallActivity.this.videoButtonProgressBar.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(InCallActivity.this, InCallActivity.this.getResources().getString(R.string.video_chat_cannot_be_started), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Shared callback for turning the camera on or off. It is used by the enable click,
     * cameraResumeMonitor and onRequestPermissionsResult. On success, the button is re-enabled and
     * the spinner hidden after one second. On error, the button is re-enabled after one second,
     * but the spinner is hidden at once and an error dialog is shown.
     */
    private BbmMediaCallService.CameraOperationCallback cameraOperationCallback = new BbmMediaCallService.CameraOperationCallback() {
        @Override
        public final void onSuccess(int i) {
            InCallActivity.this.uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    InCallActivity.this.enableCameraButton.setEnabled(true);
                    InCallActivity.this.videoButtonProgressBar.setVisibility(View.GONE);
                }
            }, 1000L);
        }

        @Override
        public final void onError() {
            InCallActivity.this.uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    InCallActivity.this.enableCameraButton.setEnabled(true);
                }
            }, 1000L);
            Passphrases.showDialog(InCallActivity.this, InCallActivity.this.getResources().getString(R.string.video_chat_cannot_enable_camera), null);
            InCallActivity.this.videoButtonProgressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Disables the toggle until the switch finishes. Both outcomes re-enable it after one second,
     * and on error the dialog appears at the same moment. A new callback is created for each
     * click.
     */
    private View.OnClickListener switchCameraClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("SwitchCamera clicked", InCallActivity.class);
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            InCallActivity.this.cameraToggleButton.setEnabled(false);
            BbmMediaCallService.CameraOperationCallback callback = new BbmMediaCallService.CameraOperationCallback() {
                @Override
                public final void onSuccess(int i) {
                    InCallActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            InCallActivity.this.cameraToggleButton.setEnabled(true);
                        }
                    }, 1000L);
                }

                @Override
                public final void onError() {
                    InCallActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Passphrases.showDialog(InCallActivity.this, InCallActivity.this.getResources().getString(R.string.video_chat_cannot_switch_cameras), null);
                            InCallActivity.this.cameraToggleButton.setEnabled(true);
                        }
                    }, 1000L);
                }
            };
            Logger.debug("Toggle local camera source", MediaCallManager.class);
            // The switch goes straight to the call service for the current callId rather than
            // through a MediaCallManager wrapper.
            instance.callService.get().switchCamera(instance.callId, callback);
        }
    };
    private View.OnClickListener pipClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("PipWindow clicked", InCallActivity.class);
            // Flips the picture-in-picture window between its small and large size.
            // onSaveInstanceState saves the size and onCreate restores it.
            InCallActivity.this.pipView.setSmallSize(!InCallActivity.this.pipView.small);
        }
    };
    /**
     * Explains the icon that secureIndicatorMonitor set: secure-call text for a secure call,
     * insecure text when peer video is available. Nothing opens when neither applies.
     */
    private View.OnClickListener secureCallInfoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("SecureCallInfo clicked", InCallActivity.class);
            MediaCallManager instance = MediaCallManager.getInstance(InCallActivity.this);
            if (instance.isSecureCall()) {
                new AlertDialog.Builder(InCallActivity.this, R.style.BBMAppTheme_dialog)
                        .setMessage(R.string.secure_call_info).setPositiveButton(R.string.ok, null).create().show();
            } else if (instance.isPeerVideoAvailable()) {
                new AlertDialog.Builder(InCallActivity.this, R.style.BBMAppTheme_dialog)
                        .setMessage(R.string.insecure_call_info).setPositiveButton(R.string.ok, null).create().show();
            }
        }
    };
    private View.OnClickListener callQualityClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("CallQuality clicked", InCallActivity.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(InCallActivity.this, R.style.BBMAppTheme_dialog);
            builder.setTitle(R.string.call_quality_poor);
            builder.setMessage(R.string.call_quality_description);
            AlertDialog dialog = builder.create();
            // The explanation closes on a tap outside, and it has no buttons.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("Mute clicked", InCallActivity.class);
            InCallActivity.this.toggleMute();
        }
    };
    /**
     * After the same HEADSET/DEFAULT filter as audioMonitor, more than two choices open a popup
     * below the speaker button. With two choices that include the current route, audio switches
     * straight to the other one. Example: [HEADSET, SPEAKER] with route SPEAKER removes SPEAKER
     * and activates HEADSET. A single device, or a route missing from the list, does nothing.
     */
    private View.OnClickListener audioSelectorClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("Audio selector clicked", InCallActivity.class);
            ArrayList<AudioDeviceManager.AudioDevice> devices = AudioDeviceManager.getInstance(InCallActivity.this).getAvailableDevices();
            if (devices.contains(AudioDeviceManager.AudioDevice.HEADSET) && devices.contains(AudioDeviceManager.AudioDevice.DEFAULT)) {
                devices.remove(AudioDeviceManager.AudioDevice.DEFAULT);
            }
            AudioDeviceManager.AudioDevice currentRoute = MediaCallManager.getInstance(InCallActivity.this).getAudioRoute();
            if (devices.size() > 2) {
                Logger.verbose("Open audio selector");
                AudioChooserPopup audioChooserPopup = new AudioChooserPopup(InCallActivity.this);
                int[] location = new int[2];
                InCallActivity.this.speakerButton.getLocationOnScreen(location);
                int y = location[1] + InCallActivity.this.speakerButton.getHeight();
                // The popup's y is the speaker button's bottom edge on screen. Example: top 120
                // plus height 96 places it at 216.
                audioChooserPopup.showAtLocation(InCallActivity.this.voiceRoot, Gravity.TOP | Gravity.START, location[0], y);
            } else if (devices.size() > 1 && devices.contains(currentRoute)) {
                Logger.verbose("Switch audio source");
                devices.remove(currentRoute);
                AudioDeviceManager.getInstance(InCallActivity.this).setActiveDevice(devices.get(0));
            }
        }
    };
    private View.OnClickListener hangupClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.debug("Hangup clicked", InCallActivity.class);
            InCallActivity.this.hangUp();
        }
    };
    /**
     * Keeps the drop-down arrow in step with device changes, using the same filter and
     * more-than-two rule as audioMonitor. A null list hides the arrow. The filter edits the passed
     * list in place.
     */
    private AudioDeviceManager.AudioDeviceListener audioDeviceListener = new AudioDeviceManager.AudioDeviceListener() {
        @Override
        public final void onDeviceStateChange(ArrayList<AudioDeviceManager.AudioDevice> devices) {
            if (devices != null && devices.contains(AudioDeviceManager.AudioDevice.HEADSET) && devices.contains(AudioDeviceManager.AudioDevice.DEFAULT)) {
                devices.remove(AudioDeviceManager.AudioDevice.DEFAULT);
            }
            InCallActivity.this.audioDropDown.setVisibility(devices != null && devices.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public final void onActiveDeviceChanged(AudioDeviceManager.AudioDevice device) {
        }
    };

    /**
     * Requires the visible call screen, at least one viewport, and video calling available;
     * otherwise it does nothing. When already full-screen it only re-applies the layout. Otherwise
     * it prepares three animators: action bar from primary colour to call colour, background from
     * primary colour to black, and avatar height growing to the root height. They start only after
     * voiceRoot's DISAPPEARING transition ends.
     */
    private void enterFullScreenVideo() {
        if (isVisibleCallScreen && (remoteVideoViewport != null || localVideoViewport != null) && MediaCallManager.getInstance(this).isVideoCallAvailable()) {
            if (isFullScreenVideo) {
                showFullScreenVideo();
            } else {
                // The flag is set before the animation runs. A repeat call during the transition
                // then takes the showFullScreenVideo branch instead of adding another listener.
                isFullScreenVideo = true;
                // Stops layoutChangeListener from pinning videoContents to the placeholder during
                // and after the change of layout.
                voiceRoot.removeOnLayoutChangeListener(layoutChangeListener);
                int color = getResources().getColor(R.color.primaryColor);
                int actionBarColor = getResources().getColor(R.color.call_action_bar);
                new ValueAnimator();
                // One ColorDrawable is reused for every frame. Its colour is updated and it is
                // handed back to the action bar each time.
                final ValueAnimator actionBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, actionBarColor);
                final ColorDrawable colorDrawable = new ColorDrawable(color);
                actionBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        colorDrawable.setColor((Integer) valueAnimator.getAnimatedValue());
                        ActionBar actionBar = InCallActivity.this.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setBackgroundDrawable(colorDrawable);
                        }
                    }
                });
                new ValueAnimator();
                final ValueAnimator backgroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color,
                        getResources().getColor(R.color.black));
                backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        InCallActivity.this.voiceRoot.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                    }
                });
                new ValueAnimator();
                // The avatar grows from its current measured height to the full root height. For
                // example, 1320 to 1920 when the header takes 600 of a 1920-pixel root.
                final ValueAnimator heightAnimator = ValueAnimator.ofInt(callerAvatarView.getMeasuredHeight(),
                        voiceRoot.getMeasuredHeight());
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) InCallActivity.this.callerAvatarView.getLayoutParams();
                        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                        InCallActivity.this.callerAvatarView.setLayoutParams(layoutParams);
                    }
                });
                // Hiding the header and video container below starts the DISAPPEARING
                // animation, and the colour, avatar-height and fade animators
                // only start once it ends. The listener must be attached before those visibility
                // changes.
                voiceRoot.getLayoutTransition().getAnimator(LayoutTransition.DISAPPEARING).addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        // The listeners are removed first. This one-shot handler therefore does
                        // not run again on later disappear transitions of voiceRoot.
                        InCallActivity.this.voiceRoot.getLayoutTransition().getAnimator(LayoutTransition.DISAPPEARING).removeAllListeners();
                        InCallActivity.this.resetVideoLayout();
                        actionBarAnimator.start();
                        heightAnimator.start();
                        backgroundAnimator.start();
                        // The avatar fades to transparent after a 25 ms delay while the other
                        // animators run, and showFullScreenVideo brings videoContents back.
                        InCallActivity.this.callerAvatarView.animate().alpha(0.0f).setStartDelay(25L).start();
                        InCallActivity.this.showFullScreenVideo();
                    }

                    @Override
                    public final void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animator) {
                    }
                });
                // These two changes start the DISAPPEARING transition that the listener above
                // waits for.
                callDetailsHeader.setVisibility(View.GONE);
                videoContents.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns to the voice layout, but only while videoContents is visible and the activity is not
     * finishing. The header is shown without its APPEARING transition, and the action-bar title
     * and subtitle are hidden. The animations wait for a layout in which the header has a nonzero
     * height. The action bar then fades back to the primary colour and the avatar shrinks into the
     * space below the header. When the height animation ends, the voice-mode texts reappear and
     * layoutChangeListener is attached again.
     */
    private void exitFullScreenVideo() {
        isFullScreenVideo = false;
        if (!isFinishing() && videoContents.getVisibility() == View.VISIBLE) {
            voiceRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    // Layout passes before the header has been measured report a height of 0 and
                    // are skipped. The listener removes itself on the first measured pass, so its
                    // body runs once.
                    if (InCallActivity.this.callDetailsHeader.getMeasuredHeight() != 0) {
                        InCallActivity.this.voiceRoot.removeOnLayoutChangeListener(this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Re-enables the APPEARING transition that was turned off
                            // below, so the header appears without animation when video ends.
                            InCallActivity.this.voiceRoot.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
                        }
                        // The avatar's alpha and the background are restored at once, undoing the
                        // fade and black background from enterFullScreenVideo.
                        InCallActivity.this.callerAvatarView.setAlpha(1.0f);
                        InCallActivity.this.voiceRoot.setBackgroundColor(InCallActivity.this.getResources().getColor(R.color.primaryColor));
                        int color = InCallActivity.this.getResources().getColor(R.color.primaryColor);
                        int actionBarColor = InCallActivity.this.getResources().getColor(R.color.call_action_bar);
                        new ValueAnimator();
                        final ValueAnimator actionBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), actionBarColor, color);
                        final ColorDrawable colorDrawable = new ColorDrawable(color);
                        actionBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                colorDrawable.setColor((Integer) valueAnimator.getAnimatedValue());
                                ActionBar actionBar = InCallActivity.this.getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setBackgroundDrawable(colorDrawable);
                                }
                            }
                        });
                        // The target avatar height is the space below the header. Example: a root
                        // of 1920 with the header's bottom at 600 gives 1320.
                        int measuredHeight = InCallActivity.this.voiceRoot.getMeasuredHeight() - InCallActivity.this.callDetailsHeader.getBottom();
                        new ValueAnimator();
                        final ValueAnimator heightAnimator = ValueAnimator.ofInt(InCallActivity.this.callerAvatarView.getMeasuredHeight(), measuredHeight);
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) InCallActivity.this.callerAvatarView.getLayoutParams();
                                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                                InCallActivity.this.callerAvatarView.setLayoutParams(layoutParams);
                            }
                        });
                        // The voice-mode texts and the placeholder listener return only after the
                        // avatar has reached its final height.
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public final void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public final void onAnimationEnd(Animator animator) {
                                InCallActivity.this.voiceModeCallSubtitle.setVisibility(View.VISIBLE);
                                InCallActivity.this.voiceModeCallTitle.setVisibility(View.VISIBLE);
                                InCallActivity.this.voiceRoot.addOnLayoutChangeListener(InCallActivity.this.layoutChangeListener);
                            }

                            @Override
                            public final void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public final void onAnimationRepeat(Animator animator) {
                            }
                        });
                        // The animators are started from a later message, so they do not change
                        // layout params inside this layout callback.
                        InCallActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                actionBarAnimator.start();
                                heightAnimator.start();
                            }
                        });
                    }
                }
            });
            // APPEARING is disabled before the header becomes visible, so it appears without
            // animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                voiceRoot.getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
            }
            videoContents.setVisibility(View.GONE);
            // Clears any side padding that onConfigurationChanged set for landscape, keeping the
            // bottom padding.
            callDetailsHeader.setPadding(0, 0, 0, callDetailsHeader.getPaddingBottom());
            callDetailsHeader.setVisibility(View.VISIBLE);
            // The action-bar title and subtitle are hidden at once. The voice-mode title and
            // subtitle come back when the height animation ends.
            callSubtitle.setVisibility(View.INVISIBLE);
            callTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes the avatar to fill the root below the header. It is called from layoutChangeListener,
     * so the new params are posted rather than applied inside the layout pass. They are posted
     * only when the height differs, which ends the cycle: the layout caused by setLayoutParams
     * finds matching heights.
     */
    private void updateAvatarHeight() {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) callerAvatarView.getLayoutParams();
        int height = voiceRoot.getMeasuredHeight() - callDetailsHeader.getBottom();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    InCallActivity.this.callerAvatarView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Builds five options from 5 (excellent) down to 1 (bad). Each option records its star value
     * on the shared CallEndInfo. Option clicks go to VoiceCallRatingOptionClickListener.
     * Cancelling the dialog reports the rating and finishes the activity. Touches outside do not
     * cancel it.
     */
    private void showCallRatingDialog(String callId, int callResult) {
        final List<VoiceCallRatingDialog.RatingOption> options = new ArrayList<>();
        final CallEndInfo callEndInfo = new CallEndInfo(callId, callResult);
        options.add(new VoiceCallRatingDialog.RatingOption(R.string.voice_rating_excellent, 5, new VoiceCallRatingDialog.RatingOption.OnRatingAction() {
            @Override
            public final void onRate() {
                callEndInfo.rate(5);
            }
        }));
        options.add(new VoiceCallRatingDialog.RatingOption(R.string.voice_rating_good, 4, new VoiceCallRatingDialog.RatingOption.OnRatingAction() {
            @Override
            public final void onRate() {
                callEndInfo.rate(4);
            }
        }));
        options.add(new VoiceCallRatingDialog.RatingOption(R.string.voice_rating_fair, 3, new VoiceCallRatingDialog.RatingOption.OnRatingAction() {
            @Override
            public final void onRate() {
                callEndInfo.rate(3);
            }
        }));
        options.add(new VoiceCallRatingDialog.RatingOption(R.string.voice_rating_poor, 2, new VoiceCallRatingDialog.RatingOption.OnRatingAction() {
            @Override
            public final void onRate() {
                callEndInfo.rate(2);
            }
        }));
        options.add(new VoiceCallRatingDialog.RatingOption(R.string.voice_rating_bad, 1, new VoiceCallRatingDialog.RatingOption.OnRatingAction() {
            @Override
            public final void onRate() {
                callEndInfo.rate(1);
            }
        }));
        // Cancelling is the path shown here that reports the rating and closes the screen.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                InCallActivity.trackCallRating(callEndInfo);
                InCallActivity.this.finish();
            }
        };
        VoiceCallRatingDialog voiceCallRatingDialog = new VoiceCallRatingDialog(this);
        String title = getResources().getString(R.string.prompted_before_rate_call);
        voiceCallRatingDialog.builder.setTitle(title);
        voiceCallRatingDialog.builder.setAdapter(new VoiceCallRatingDialog.RatingAdapter(voiceCallRatingDialog.context, options),
                new VoiceCallRatingOptionClickListener(voiceCallRatingDialog, options));
        voiceCallRatingDialog.builder.setOnCancelListener(cancelListener);
        ratingDialog = voiceCallRatingDialog.builder.create();
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.show();
    }

    /**
     * Reports a call rating once per CallEndInfo, guarded by its rated flag. The properties are
     * call ID, end reason, survey action and star rating. They are queued as a pending
     * CallRatingEvent and also written to the log. If building the JSON throws, the exception is
     * logged, no event is queued, and rated stays true.
     */
    private static void trackCallRating(CallEndInfo callEndInfo) {
        if (!callEndInfo.rated) {
            callEndInfo.rated = true;
            EventTracker tracker = Alaskaki.getEventTracker();
            String callId = callEndInfo.callId;
            String endReason = callEndInfo.message;
            String surveyAction = callEndInfo.status;
            int rating = callEndInfo.rating;
            try {
                JSONObject ratingProperties = new JSONObject();
                ratingProperties.put(EventTracker.EventProperty.CallRatingEventCallID.toString(), callId);
                ratingProperties.put(EventTracker.EventProperty.CallRatingEventCallEndReason.toString(), endReason);
                ratingProperties.put(EventTracker.EventProperty.CallRatingEventCallSurveyAction.toString(), surveyAction);
                ratingProperties.put(EventTracker.EventProperty.CallRatingEventCallRatingInStars.toString(), rating);
                tracker.addPendingEvent(EventTracker.EventName.CallRatingEvent, ratingProperties);
                Logger.logMixpanel(ratingProperties, tracker.distinctId, EventTracker.EventName.CallRatingEvent.toString());
            } catch (JSONException e) {
                Logger.error("EventTracker.trackVoiceCallRating() JSONException - " + e.getMessage(), new Object[0]);
            }
        }
    }

    /**
     * Hangs up through MediaCallManager only when a connected or active call involves this
     * screen's user. Otherwise it just finishes the activity.
     */
    private void hangUp() {
        Logger.info("InCallActivity hangup");
        MediaCallManager instance = MediaCallManager.getInstance(this);
        if (instance.isConnectedToUri(this.userUri) || instance.isActiveCallWithUri(this.userUri)) {
            MediaCallManager.getInstance(this).hangUp();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // With no window background the layout's own backgrounds are all that is drawn.
        getWindow().setBackgroundDrawable(null);
        // Sets KEEP_SCREEN_ON, SHOW_WHEN_LOCKED, TURN_SCREEN_ON and DISMISS_KEYGUARD, so the
        // call screen lights up and shows over the lock screen, and requests the action-bar
        // overlay. Both must come before super.onCreate and setContentView, because requestFeature
        // throws once content has been set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(bundle);
        // If no call is in progress the screen closes. When it is the task root, it first opens
        // the main chats section so the task does not end empty.
        MediaCallManager instance = MediaCallManager.getInstance(this);
        if (!instance.isInCall()) {
            if (isTaskRoot()) {
                try {
                    NotificationIntents.getSectionIntent(this, R.id.slide_menu_item_main_chats).send();
                } catch (PendingIntent.CanceledException e) {
                    Logger.error(e);
                }
            }
            finish();
        }
        setContentView(R.layout.activity_in_call);
        // Lays content out behind the system bars while they are still shown. Hiding them later
        // through hideChromeClickListener then does not move the content.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.dataModel = Alaskaki.getDataModel();
        this.userUri = getIntent().getStringExtra("user_uri");
        // The setup below runs only when finishIfFalse returns false, which happens for a
        // non-null, non-empty user URI.
        if (!UiUtils.finishIfFalse(this, this.userUri != null && !this.userUri.isEmpty(), "InCallActivity invoked without user uri")) {
            setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(R.layout.view_actionbar_call);
            actionBar.show();
            // The speaker button, audio drop-down, camera toggle and action-bar title and subtitle
            // sit in the action bar's custom view. They are looked up there rather than in the
            // activity's content.
            View c = actionBar.getCustomView();
            this.endCallButton = (FloatingActionButton) findViewById(R.id.end_call);
            this.muteButton = (FloatingActionButton) findViewById(R.id.call_screen_mute);
            this.enableCameraButton = (FloatingActionButton) findViewById(R.id.call_screen_enable_camera);
            this.speakerButton = (ImageButton) c.findViewById(R.id.call_screen_speaker);
            this.audioDropDown = (ImageView) c.findViewById(R.id.call_screen_audio_drop_down);
            this.cameraToggleButton = (ImageButton) c.findViewById(R.id.call_screen_camera_toggle);
            this.callTitle = (TextView) c.findViewById(R.id.call_title);
            this.callSubtitle = (TextView) c.findViewById(R.id.call_subtitle);
            this.voiceModeCallTitle = (InlineImageTextView) findViewById(R.id.voice_mode_call_title);
            this.voiceModeCallSubtitle = (TextView) findViewById(R.id.voice_mode_call_subtitle);
            this.callerAvatarView = (AvatarView) findViewById(R.id.caller_avatar_view);
            this.callDetailsHeader = findViewById(R.id.call_details_header);
            this.pipView = (PictureInPictureView) findViewById(R.id.call_pip_placeholder);
            this.videoContents = (FrameLayout) findViewById(R.id.call_video_contents);
            this.outgoingVideoSpace = (Space) findViewById(R.id.outgoing_call_video_contents);
            this.outgoingVideoSpaceLandscape = (Space) findViewById(R.id.outgoing_call_video_contents_landscape);
            this.noIncomingVideoLayout = findViewById(R.id.no_incoming_video_layout);
            this.notSharingVideoText = (InlineImageTextView) findViewById(R.id.caller_not_sharing_video_text);
            this.noVideoAvatarView = (AvatarView) findViewById(R.id.no_video_avatar_view);
            this.videoButtonProgressBar = (ProgressBar) findViewById(R.id.video_button_progress_bar);
            // MULTIPLY with white leaves the spinner drawable's colours as they are and keeps its
            // alpha.
            this.videoButtonProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            // The picture-in-picture view receives drag events over videoContents.
            this.videoContents.setOnDragListener(this.pipView);
            // Prefer the system proximity wake lock, fall back to the proximity sensor
            PowerManager.WakeLock wakeLock = ProximityWakeLocks.createProximityWakeLock((PowerManager) getSystemService("power"));
            ProximityWakeLocks.Controllable lock;
            if (wakeLock != null) {
                lock = new ProximityWakeLocks.WakeLockController(wakeLock);
            } else {
                SensorManager sensorManager = (SensorManager) getSystemService("sensor");
                if (sensorManager != null) {
                    Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    if (proximitySensor != null) {
                        lock = new ProximityWakeLocks.ProximitySensorController(this, sensorManager, proximitySensor);
                    } else {
                        lock = null;
                    }
                } else {
                    lock = null;
                }
            }
            this.proximityLock = lock;
            // Restores the picture-in-picture size that onSaveInstanceState saved.
            if (bundle != null && bundle.containsKey("pip_window_size")) {
                this.pipView.setSmallSize(bundle.getBoolean("pip_window_size"));
            }
            this.muteButton.setOnClickListener(this.muteClickListener);
            this.endCallButton.setOnClickListener(this.hangupClickListener);
            c.findViewById(R.id.call_screen_audio_selector).setOnClickListener(this.audioSelectorClickListener);
            this.callSubtitle.setOnClickListener(this.secureCallInfoClickListener);
            this.voiceModeCallSubtitle.setOnClickListener(this.secureCallInfoClickListener);
            // The quality text explains poor quality when tapped. Both subtitles open the security
            // explanation.
            findViewById(R.id.call_quality_text).setOnClickListener(this.callQualityClickListener);
            // When SYSTEM_UI_FLAG_FULLSCREEN clears, the call icons return to
            // VISIBLE, and while it is set they are INVISIBLE.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public final void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        InCallActivity.this.getSupportActionBar().show();
                        InCallActivity.this.findViewById(R.id.call_interaction_icons).setVisibility(View.VISIBLE);
                    } else {
                        InCallActivity.this.getSupportActionBar().hide();
                        InCallActivity.this.findViewById(R.id.call_interaction_icons).setVisibility(View.INVISIBLE);
                    }
                }
            });
            this.cameraToggleButton.setOnClickListener(this.switchCameraClickListener);
            this.enableCameraButton.setOnClickListener(this.enableCameraClickListener);
            this.pipView.setOnClickListener(this.pipClickListener);
            this.voiceRoot = (ViewGroup) findViewById(R.id.voice_root);
            // Tapping anywhere on the root hides the system bars during video.
            this.voiceRoot.setOnClickListener(this.hideChromeClickListener);
            // Call state 4 marks the visible call screen. In the voice layout, or before that
            // state, the placeholder listener is attached. So is a one-shot listener that applies
            // onConfigurationChanged after the first layout, when sizes have been measured. With
            // video on the visible screen it goes straight to the full-screen layout.
            this.isVisibleCallScreen = instance.getCallState() == 4;
            if (!instance.hasVideo() || !this.isVisibleCallScreen) {
                this.voiceRoot.addOnLayoutChangeListener(this.layoutChangeListener);
                this.voiceRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        InCallActivity.this.onConfigurationChanged(InCallActivity.this.getResources().getConfiguration());
                        InCallActivity.this.voiceRoot.removeOnLayoutChangeListener(this);
                    }
                });
            } else if (instance.hasVideo()) {
                showFullScreenVideo();
            }
        }
    }

    /**
     * Reuses this instance for a new call target. userUri is overwritten before any check. The
     * intent is replaced only when the URI is non-empty, and an empty or missing URI finishes the
     * activity through finishIfFalse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            Logger.error("InCallActivity  somehow new intent is null", new Object[0]);
            finish();
        } else {
            this.userUri = intent.getStringExtra("user_uri");
            if (!TextUtils.isEmpty(this.userUri)) {
                setIntent(intent);
                Logger.info("InCallActivity  reusing instance of this activity with new user " + this.userUri + " should equal intent value " + getIntent().getStringExtra("user_uri"));
            }
            if (UiUtils.finishIfFalse(this, this.userUri != null && !this.userUri.isEmpty(), "InCallActivity invoked without user uri")) {
                return;
            }
        }
    }

    /**
     * Unregisters the call listener and hangs up if the call is still in state 2. It detaches the
     * video surface from videoContents, so a later screen can host it, and stops the proximity
     * lock.
     */
    @Override
    public void onDestroy() {
        MediaCallManager instance = MediaCallManager.getInstance(this);
        instance.removeCallListener(this.callStateListener);
        if (instance.getCallState() == 2) {
            hangUp();
        }
        if (this.videoContents != null) {
            this.videoContents.removeAllViews();
        }
        // Clears only KEEP_SCREEN_ON of the flags added in onCreate, so the screen may sleep
        // again once this activity is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.proximityLock != null) {
            this.proximityLock.stop();
        }
        super.onDestroy();
    }

    /**
     * Resets the texts and avatars to defaults before starting the monitors, so details from an
     * earlier contact are not shown until callInfoMonitor fills them. It then registers
     * callStateListener and the audio device listener. The up arrow is shown in every state except
     * 2. A rating dialog left over from before the pause is dismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.videoButtonsMonitor.start();
        this.callTitle.setText("");
        this.callSubtitle.setText("");
        this.callerAvatarView.setContent(R.drawable.default_avatar);
        this.voiceModeCallTitle.setText("");
        this.voiceModeCallSubtitle.setText("");
        this.notSharingVideoText.setText("");
        this.noVideoAvatarView.setContent(R.drawable.default_avatar);
        this.callInfoMonitor.start();
        this.audioMonitor.start();
        this.secureIndicatorMonitor.start();
        this.callQualityMonitor.start();
        this.videoSurfaceMonitor.start();
        this.remoteVideoMonitor.start();
        this.localVideoMonitor.start();
        this.cameraResumeMonitor.start();
        // GLSurfaceView must be resumed and paused with the activity so that its rendering resumes
        // and pauses with it.
        if (this.videoView != null) {
            this.videoView.onResume();
        }
        MediaCallManager instance = MediaCallManager.getInstance(this);
        instance.setCallListener(this.callStateListener);
        AudioDeviceManager.getInstance(this).addListener(this.audioDeviceListener);
        setHomeEnabled(instance.getCallState() != 2);
        if (this.ratingDialog != null && this.ratingDialog.isShowing()) {
            this.ratingDialog.dismiss();
        }
    }

    /**
     * Stops every monitor started in onResume and pauses the GL surface. If local video is on, the
     * camera is switched off directly on the call service, and localCameraOn is set so
     * cameraResumeMonitor turns it back on. The pause callback only logs its outcome.
     */
    @Override
    protected void onPause() {
        this.videoButtonsMonitor.stop();
        this.callInfoMonitor.stop();
        this.audioMonitor.stop();
        this.secureIndicatorMonitor.stop();
        this.callQualityMonitor.stop();
        this.videoSurfaceMonitor.stop();
        this.remoteVideoMonitor.stop();
        this.localVideoMonitor.stop();
        this.cameraResumeMonitor.stop();
        if (this.videoView != null) {
            this.videoView.onPause();
        }
        MediaCallManager instance = MediaCallManager.getInstance(this);
        if (instance.isLocalVideoActive()) {
            // Remember to turn the camera back on when the screen is shown again
            instance.localCameraOn = true;
            Logger.debug("Camera pause requested", MediaCallManager.class);
            instance.callService.get().setCameraEnabled(false, new com.brarovia.bbm.BbmMediaCallService.CameraOperationCallback() {
                @Override
                public void onSuccess(int cameraSrcId) {
                    Logger.debug("Camera paused", MediaCallManager.class);
                }

                @Override
                public void onError() {
                    Logger.debug("Camera pause failed", MediaCallManager.class);
                }
            });
        }
        // Removed here to pair with the addListener in onResume.
        AudioDeviceManager.getInstance(this).removeListener(this.audioDeviceListener);
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        // Drives cameraResumeMonitor through the observable value.
        this.attachedToWindow.setValue(Boolean.valueOf(true));
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        this.attachedToWindow.setValue(Boolean.valueOf(false));
        super.onDetachedFromWindow();
    }

    /**
     * When the user leaves through Home or a similar action, the proximity lock is stopped.
     * audioMonitor may start it again the next time it evaluates.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (this.proximityLock != null) {
            this.proximityLock.stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate can restore the picture-in-picture size after recreation.
        bundle.putBoolean("pip_window_size", this.pipView.small);
    }

    /**
     * Adjusts the voice layout for orientation. With video before the call screen is visible,
     * landscape hides the portrait placeholder and pads the header away from the landscape
     * placeholder. In LTR the right padding is root width minus the placeholder's left, for
     * example 1920 - 1400 = 520. In RTL the left padding is the placeholder's right. Otherwise the
     * portrait placeholder shows only in portrait and side padding is cleared.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        final boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (MediaCallManager.getInstance(this).hasVideo() && !this.isVisibleCallScreen) {
            if (isLandscape) {
                int paddingLeft;
                int paddingRight;
                this.outgoingVideoSpace.setVisibility(View.GONE);
                if (UiUtils.isDefaultLocaleRtl()) {
                    paddingRight = 0;
                } else {
                    paddingRight = this.voiceRoot.getMeasuredWidth() - this.outgoingVideoSpaceLandscape.getLeft();
                }
                if (UiUtils.isDefaultLocaleRtl()) {
                    paddingLeft = this.outgoingVideoSpaceLandscape.getRight();
                } else {
                    paddingLeft = 0;
                }
                this.callDetailsHeader.setPadding(paddingLeft, 0, paddingRight, this.callDetailsHeader.getPaddingBottom());
            } else {
                this.outgoingVideoSpace.setVisibility(View.VISIBLE);
                this.callDetailsHeader.setPadding(0, 0, 0, this.callDetailsHeader.getPaddingBottom());
            }
        } else {
            this.outgoingVideoSpace.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            this.callDetailsHeader.setPadding(0, 0, 0, this.callDetailsHeader.getPaddingBottom());
        }
        // COMPLEX_UNIT_PX matches the pixel value from getDimensionPixelSize.
        this.voiceModeCallSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(isLandscape ? R.dimen.in_call_secondary_text_size_landscape : R.dimen.in_call_secondary_text_size));
        this.voiceModeCallTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(isLandscape ? R.dimen.in_call_primary_text_size_landscape : R.dimen.in_call_primary_text_size));
        // The picture-in-picture view is told the new orientation only while it is visible.
        if (this.pipView.getVisibility() == View.VISIBLE) {
            this.pipView.setOrientation(configuration.orientation);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.verbose("InCallActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the request was interrupted, so they are only logged.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.debug("empty permissions and/or grantResults");
        } else if ((requestCode == 23 || requestCode == 24) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MediaCallManager.getInstance(this).setLocalCameraEnabled(true, this.cameraOperationCallback);
        }
    }

    private void toggleMute() {
        MediaCallManager.getInstance(this).toggleMute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up or Home closes only this screen. The call is not hung up here, and onDestroy
                // hangs up only in state 2.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // KEYCODE_VOLUME_MUTE counts only
        // when isBlackBerryDevice() is true. These keys toggle the microphone mute and are
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && UiUtils.isBlackBerryDevice())) {
            Logger.debug("Hardware mute keyDown.", InCallActivity.class);
            toggleMute();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Applies the full-screen video layout without animation. videoContents fills the root, the
     * header and landscape placeholder are hidden, the action-bar title and subtitle replace the
     * voice-mode texts, and the action bar gets the call colour. enterFullScreenVideo calls it
     * directly when already full-screen, and otherwise after its transition ends.
     */
    final void showFullScreenVideo() {
        this.isFullScreenVideo = true;
        resetVideoLayout();
        this.videoContents.setVisibility(View.VISIBLE);
        this.callDetailsHeader.setVisibility(View.GONE);
        this.outgoingVideoSpaceLandscape.setVisibility(View.GONE);
        this.callSubtitle.setVisibility(View.VISIBLE);
        this.callTitle.setVisibility(View.VISIBLE);
        this.voiceModeCallSubtitle.setVisibility(View.INVISIBLE);
        this.voiceModeCallTitle.setVisibility(View.INVISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.call_action_bar)));
        }
        // Video follows the user's rotation preference.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Margins are zeroed to undo the placeholder positioning from
     * layoutChangeListener, and the local preview is re-attached to the picture-in-picture view.
     */
    final void resetVideoLayout() {
        // Uses MATCH_PARENT so the container fills voiceRoot.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoContents.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        this.pipView.attachViewport(this.localVideoViewport, this.videoView);
    }

    /**
     * Shows or hides the up arrow and home icon together. The action bar is dereferenced without a
     * null check, so this relies on onCreate having set the toolbar.
     */
    private void setHomeEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(enabled);
        actionBar.setDisplayShowHomeEnabled(enabled);
    }
}
