package com.norvanor.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.receiver.MediaButtonReceiver;
import com.norvanor.ui.notifications.BbmNotificationManager;
import com.norvanor.ui.voice.activities.IncomingCallActivity;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.PhoneCallListener;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.brarovia.bbm.BbmMediaCallService;
import com.brarovia.bbm.BbmMediaCallService.CallData;
import com.brarovia.bbm.BbmPlatformVideo.RenderViewport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCallManager implements BbmMediaCallService.IMediaCallListener, com.brarovia.bbm.AudioDeviceManager.AudioDeviceListener {

    /**
     * Created lazily by getInstance and never cleared; showCallNotification also reads it to get
     * the secure flag.
     */
    private static MediaCallManager instance = null;

    // audio routes
    private ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice> audioDevices;

    // audio file uris
    public static final String OUTGOING_CALL_SOUND_URI = "file://" + Environment.getExternalStorageDirectory() +
            File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_outgoing_call.wav";
    /**
     * The three sound URIs point to WAV files in the ringtones folder of external storage;
     * onCallStateChange loops the outgoing one as ringback in service state 5 and plays the end
     * one once when a call finishes.
     */
    public static final String INCOMING_CALL_SOUND_URI = "file://" + Environment.getExternalStorageDirectory() +
            File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_incoming_call.wav";
    public static final String END_CALL_SOUND_URI = "file://" + Environment.getExternalStorageDirectory() +
            File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_end_call.wav";

    /**
     * Set from the incoming call data and cleared with the call. answerCall passes it to
     * routeAudio, so a call offering video goes to the speaker unless a headset or Bluetooth
     * device is present.
     */
    private boolean videoOffered;   // true: the incoming call offers video

    // call variables
    private Runnable callTimer;
    /**
     * Always the application context, so an activity started from it needs FLAG_ACTIVITY_NEW_TASK,
     * which onIncomingCall adds.
     */
    public Context context;

    // call status
    public MutableValue<Integer> callState = new MutableValue<>(0);
    /**
     * Elapsed milliseconds since callStartTime, written by the call timer about once a second
     * while callState is non-zero and set back to 0 by resetCallState.
     */
    private MutableValue<Long> callDuration = new MutableValue<>((long) 0);  // millisecond

    // accessible call info
    public MutableValue<String>          peerUri    = new MutableValue<>(); // uri or userId of the call's peer

    /**
     * Set from answerCall's enableCamera argument and cleared by setLocalCameraEnabled and
     * resetCallState; hasVideo and isLocalVideoActive treat it like a local viewport being shown.
     */
    public boolean localCameraOn;                   // true: local camera is on, but not yet streaming
    /**
     * Changed only by toggleMute while a call id is set and reset to false with the call; its
     * value is passed into every call notification.
     */
    private MutableValue<Boolean> muted       = new MutableValue<>(false);  // mute status
    /**
     * Mirrors the device reported through onActiveDeviceChanged; onDeviceStateChange compares a
     * removed device against it to decide whether a new route must be picked.
     */
    private MutableValue<com.brarovia.bbm.AudioDeviceManager.AudioDevice> audioRoute = new MutableValue<>(com.brarovia.bbm.AudioDeviceManager.AudioDevice.DEFAULT);
    /**
     * Written by setMediaState from CallData.secureCall; isVideoCallAvailable tests it for 1 and
     * isPeerVideoAvailable for 2.
     */
    private MutableValue<Integer> mediaState   = new MutableValue<>(0);
    /**
     * Copied from CallData.callQuality in onMediaStateChange, and only written when the new value
     * differs.
     */
    public MutableValue<Integer> callQuality   = new MutableValue<>(0);
    /**
     * Fed by updateSecureCall from CallData.videoSupported on every service callback; isSecureCall
     * returns it and call notifications show it.
     */
    private MutableValue<Boolean> secureCall   = new MutableValue<>(false);
    /**
     * The local and remote viewports are the renderers currently shown, picked from localVideos
     * and remoteVideos by onVideoAdded and onVideoRemoved, and null when that side has no video.
     */
    private MutableValue<RenderViewport> localViewport  = new MutableValue<>();
    private MutableValue<RenderViewport> remoteViewport = new MutableValue<>();
    /**
     * Surface reported by onVideoSurfaceCreated; null after the surface is removed or the call is
     * reset.
     */
    public MutableValue<GLSurfaceView> videoSurface = new MutableValue<>();

    /**
     * Set true when audio state 6 is reported and set back to false only when audio state 2
     * arrives.
     */
    private MutableValue<Boolean> mediaRecovering = new MutableValue<>(false);
    /**
     * Renderers keyed by source id; LinkedHashMap keeps insertion order, so when the shown video
     * is removed the oldest remaining one takes its place.
     */
    private LinkedHashMap<Integer, RenderViewport> localVideos  = new LinkedHashMap<>();
    private LinkedHashMap<Integer, RenderViewport> remoteVideos = new LinkedHashMap<>();

    // Maintains a weak reference to CallStateListener to be used in response to
    // call state changes
    private WeakReference<CallStateListener> listener = new WeakReference<>(null);

    // call and service specific objects and managers
    public int callId = -1;
    /**
     * Set from System.currentTimeMillis when the call first reaches local state 4; the timer
     * subtracts it to compute callDuration.
     */
    public long callStartTime = 0L;

    // a copy of the camera index
    public int localVideoSrcId = -1;

    /**
     * Set to the service singleton in the constructor; most methods call get() on it directly, and
     * only a few check isPresent first.
     */
    public Optional<BbmMediaCallService> callService = Optional.absent();

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance, and the call timer runs on that thread.
     */
    private Handler handler;

    /**
     * Registered with TelephonyManager for call-state changes; endCallTask and onIncomingCall read
     * it to keep a media call from running alongside a phone call.
     */
    public PhoneCallListener phoneListener = null;

    /**
     * Non-null only while ringback is preparing or playing; stopRingtone releases it and sets it
     * back to null, and setLocalCameraEnabled may lower its volume.
     */
    MediaPlayer ringtonePlayer = null;          // plays the outgoing ringback tone
    /**
     * Headset profile proxy delivered asynchronously after routeAudio asks for it;
     * getBluetoothDeviceName reads it and resetCallState closes and clears it.
     */
    private BluetoothHeadset bluetoothHeadset = null;

    // when false, a disconnect tone is played at the end of the call
    public boolean firstCallDone = true;

    /**
     * Used to check Bluetooth SCO, wired headset and speakerphone state, and to register the media
     * button receiver while a call is connected.
     */
    private AudioManager audioManager;

    /**
     * Registered each time the service reports state 3, and unregistered in service state 7 only
     * when the local state was 4.
     */
    private ComponentName mediaButtonReceiver;

    // ends the media call while a phone call is in progress
    private final ObservableMonitor endCallTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            // Nothing happens unless a phone call is in progress. The end reason follows the local
            // state: 2, 3 or 4 use reason 0 like hangUp, 1 uses reason 1 like rejectCall, and 0 or
            // any other value ends nothing. Example: state 1 with callId 7 calls endCall(7, 1).
            if (phoneListener.inPhoneCall.get()) {
                final int endReason;
                switch (callState.get()) {
                    case 2:
                    case 3:
                    case 4:
                        endReason = 0;
                        break;
                    case 1:
                        endReason = 1;
                        break;
                    default:
                        endReason = -1;
                    break;
                }

                // A call id is also needed because the service is addressed by it; onIncomingCall
                // assigns callId only after the caller passes validation, so a call still being
                // validated is not ended from here.
                if (callId != -1 && endReason != -1) {
                    callService.get().endCall(callId, endReason);
                }
            }
        }
    };

    // Private constructor
    private MediaCallManager(Context app) {
        // The service singleton is captured first, because the setting below and every call
        // control method go through it.
        this.callService = Optional.of(BbmMediaCallService.getInstance());
        // Keeping only the application context lets this long-lived singleton outlive any activity
        // that called getInstance.
        this.context = app.getApplicationContext();
        this.handler = new Handler();
        this.phoneListener = new PhoneCallListener();
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered before endCallTask starts, since the task reads
        // phoneListener.inPhoneCall whenever it is evaluated.
        tm.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        endCallTask.start();

        // set setting 0 which is allow mobile calls
        if (this.callService.isPresent()) {
            // Setting 0 takes the allow_mobile_calls preference, which counts as true when it has
            // never been written.
            this.callService.get().setSetting(0,
                    PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("allow_mobile_calls", true));
        }

        // set the MediaButtonReceiver
        this.mediaButtonReceiver = new ComponentName(this.context, MediaButtonReceiver.class);

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // set up listener for audio device connect/disconnect
        com.brarovia.bbm.AudioDeviceManager audioRouter = com.brarovia.bbm.AudioDeviceManager.getInstance(this.context);
        // Registering here delivers onDeviceStateChange and onActiveDeviceChanged for the life of
        // the singleton; the device list taken next is the baseline that onDeviceStateChange
        // compares against.
        audioRouter.addListener(this);

        // get the initial audio device list so we can monitor it later
        this.audioDevices = audioRouter.getAvailableDevices();
    }

    /**
     * Resolves a PIN to a user URI and hands off to showCallNotification. The watched condition
     * returns false to keep waiting while the lookup is MAYBE, and true to stop, either after
     * handing off or when the PIN is unknown, in which case no notification appears.
     */
    private void showCallNotificationForPin(final String pin) {
        if(pin == null) {
            Logger.warn("Cannot display call notification for null PIN", MediaCallManager.class, new Object[0]);
            return;
        }

        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                ContactEntry contactEntry = Alaskaki.getDataModel().getPinToUser(pin);
                if (contactEntry.exists == TriState.MAYBE) {
                    // need to wait for pin uri to be received
                    return false;
                }

                if (contactEntry.exists == TriState.NO) {
                    // pin not found -- abort
                    return true;
                }

                showCallNotification(contactEntry.userUri);
                return true;
            }
        });
    }

    /**
     * Waits for the user profile in the same way, then fetches the display name asynchronously and
     * posts the call notification from the future's listener, reading the mute flag, call state
     * and secure flag at that moment. An unknown profile stops the watch without a notification,
     * and directExecutor runs the listener on whichever thread completes the future.
     */
    private void showCallNotification(final String uri) {
        if(uri == null) {
            Logger.warn("Cannot display call notification for null uri", MediaCallManager.class, new Object[0]);
            return;
        }

        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                final UserProfile profile = Alaskaki.getDataModel().getUser(uri);
                if (profile.getExists() == TriState.MAYBE) {
                    // need to wait for profile to be fetched
                    return false;
                }

                if (profile.getExists() == TriState.NO) {
                    // profile not found -- abort
                    return true;
                }

                final ListenableFuture future = ConversationText.fetchDisplayName(uri);
                future.addListener(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // get() does not block because the listener runs only after
                            // completion; a failed fetch throws here and is logged instead of
                            // posting the notification.
                            String name = (String) future.get();
                            Alaskaki.getNotificationManager().showCallNotification(uri, profile, muted.get(), callState.get(), instance.isSecureCall());
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
                return true;
            }
        });
    }

    // The public and accessible functions

    public static MediaCallManager getInstance(Context ctx) {
        // The first caller's context is used once; later calls ignore their argument and return
        // the same instance.
        if (instance == null) {
            instance = new MediaCallManager(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * hangs up the call
     */
    public final void hangUp() {
        // In states 2, 3 and 4 with a known call id the service is asked to end the call with
        // reason 0, and local state stays until onCallStateChange resets it on service state 0 or
        // 7; without a call id, or in any other state, local state is reset at once.
        final int callState = this.callState.get();
        switch (callState) {
            case 2:
            case 3:
            case 4:
                if (callId != -1) {
                    callService.get().endCall(callId, 0);
                    Alaskaki.getNotificationManager().clearAll();
                } else {
                    resetCallState();
                }
                break;
            default:
                resetCallState();
        }
    }

    /**
     * Reject an incoming call.
     */
    public final void rejectCall() {
        // Does nothing unless the call is incoming; reason 1 is the same one endCallTask uses for
        // state 1 and onIncomingCall uses for a caller it turns away.
        if( callState.get() == 1 ) {
            if (this.callId != -1) {
                callService.get().endCall(callId, 1);
                Alaskaki.getNotificationManager().clearAll();
            } else {
                resetCallState();
            }
        }
    }

    /**
     * Answers only from state 1 and returns false otherwise. State 3 and localCameraOn are set
     * before the service call, so observers see the answering state at once; a non-zero error
     * shows a toast with the code and resets everything, while success routes audio with
     * videoOffered as the speaker preference.
     */
    public final boolean answerCall(final boolean enableCamera) {
        boolean result = false;
        if( callState.get() == 1 ) {
            this.localCameraOn = enableCamera;
            callState.setValue(3);

            final int error = callService.get().answerCall(callId);
            if (error == 0) {
                showCallNotification(peerUri.get());
                routeAudio(videoOffered);
                result = true; // SUCCESS
            } else {
                final String message = context.getString(R.string.call_error_unable_to_connect, error);
                UiUtils.showToastAtPosition(context, message, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                resetCallState();
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the service's error code unchanged, 0 meaning success; onIncomingCall calls it when
     * microphone permission is held and resets the call on any other result.
     */
    public final int acceptCall() {
        int error = callService.get().acceptCall(callId);
        if (error == 0) {
            Logger.info("Call accepted " + callId);
        } else {
            Logger.error("Error accepting call - " + error, MediaCallManager.class, new Object[0]);
        }
        return error;
    }

    public final long getCallDuration() {
        return callDuration.get();
    }

    public final String getPeerUri() throws ObservableException {
        return peerUri.get();
    }

    /**
     * Active here means local state 2 or 3, before connection; state 4 is covered by
     * isConnectedToContact. Peer URIs compare case-insensitively, and a null contact gives false.
     */
    public final boolean isActiveCallWithContact(UserProfile contact) {
        final int state = callState.get();
        return (contact != null && isCurrentContact(contact) &&
                (state == 2 || state == 3));

    }

    /**
     * Same test for a raw URI; false when no peer URI is stored.
     */
    public final boolean isActiveCallWithUri(String uri) {
        final int state = callState.get();
        return (isCurrentPeer(uri) && (state == 2 || state == 3));
    }

    public final boolean isConnectedToUri(String uri) {
        return (isCurrentPeer(uri) && callState.get() == 4);
    }

    public final boolean isConnectedToContact(UserProfile contact) {
        return (contact != null && isCurrentContact(contact) && callState.get() == 4);
    }

    public final boolean isIncoming() {
        return callState.get() == 1;
    }

    public final boolean isInCall() {
        return callState.get() != 0;
    }

    public final boolean isMediaRecovering() {
        return mediaRecovering.get();
    }

    /**
     * The three service checks pass ids 1, 3 and 2 to isServiceEnabled and give false when no
     * service is present.
     */
    public final boolean isAudioServiceEnabled() {
        return callService.isPresent() && callService.get().isServiceEnabled(1);
    }

    public final boolean isVideoServiceEnabled() {
        return callService.isPresent() && callService.get().isServiceEnabled(3);
    }

    public final boolean isChatServiceEnabled() {
        return callService.isPresent() && callService.get().isServiceEnabled(2);
    }

    public final boolean isSecureCall() throws ObservableException {
        return secureCall.get();
    }

    /**
     * Needs the service checked by isChatServiceEnabled plus at least one camera; resetCallState
     * uses it to decide whether to switch the camera off.
     */
    public final boolean hasCamera() throws ObservableException {
        return isChatServiceEnabled() && getCameraCount() > 0;
    }

    /**
     * True when the camera was requested on or either viewport exists; onDeviceStateChange passes
     * it as the speaker preference after the current route disappears.
     */
    public final boolean hasVideo() {
        boolean hasLocalVideo = (localViewport.get() != null);
        boolean hasRemoteVideo = (remoteViewport.get() != null);
        return (localCameraOn || hasLocalVideo || hasRemoteVideo);
    }

    public final boolean isLocalVideoActive() {
        return (localViewport.get() != null || localCameraOn);
    }

    public final int getCameraCount() {
        return callService.get().getCameraCount();
    }

    /**
     * False when no peer is stored, so no URI matches before a caller has been validated.
     */
    private boolean isCurrentPeer(String uri) {
        return (peerUri.hasValue() && peerUri.get().equalsIgnoreCase(uri));
    }

    private boolean isCurrentContact(UserProfile contact) {
        return (contact != null && isCurrentPeer(contact.uri));
    }

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference for
     * callbacks to keep arriving; a new listener replaces the previous one.
     */
    public final void setCallListener(CallStateListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Clears the listener only if it is the very instance held, so removing an older listener does
     * not drop a newer one.
     */
    public final void removeCallListener(CallStateListener listener) {
        final CallStateListener currentListener = this.listener.get();
        if(currentListener == listener) {
            this.listener = new WeakReference<>(null);
        }
    }

    public final boolean isMuted() {
        return muted.get();
    }

    /**
     * The new value is the inverse of the current flag, but it is stored and sent to the service
     * only when a call id exists; otherwise the flag and the return value stay unchanged. In state
     * 4 the notification is rebuilt so it shows the new mute state.
     */
    public final boolean toggleMute() {
        boolean mute;
        if(!muted.get()) {
            mute = true;
        } else {
            mute = false;
        }

        if (!callService.isPresent() || callId == -1) {
            Logger.debug("Mute requested while not in an active call");
        } else {
            muted.setValue(mute);
            callService.get().muteAudio(callId, mute);
        }

        final int state = callState.get();
        if (state == 4 && peerUri.hasValue()) {
            showCallNotification(peerUri.get());
        }
        return muted.get();
    }

    public final com.brarovia.bbm.AudioDeviceManager.AudioDevice getAudioRoute() throws ObservableException {
        return audioRoute.get();
    }

    public final int getCallState() throws ObservableException {
        return callState.get();
    }

    // private management

    private void startCallTimer() {
        // stop if we're already running
        stopCallTimer();

        // Each tick recomputes the duration from callStartTime instead of adding 1000, so late
        // ticks do not accumulate error, and it reposts itself only while the state is non-zero.
        // Example: started about 500 ms after callStartTime, ticks write roughly 500, 1500, 2500
        // and so on.
        callTimer = new Runnable() {
            @Override
            public void run() {
                if (callState.get() != 0) {
                    callDuration.setValue(System.currentTimeMillis() - callStartTime);
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(callTimer, 500);
    }

    private void stopCallTimer() {
        if (callTimer != null) {
            // Removing the posted runnable and nulling the field makes repeated calls harmless.
            handler.removeCallbacks(callTimer);
            callTimer = null;
        }
    }

    public final boolean isVideoCallAvailable() throws ObservableException {
        // Needs media state 1, which setMediaState copies from CallData.secureCall, and the
        // service checked by isVideoServiceEnabled.
        return mediaState.get() == 1 && isVideoServiceEnabled();
    }

    public final boolean isPeerVideoAvailable() throws ObservableException {
        // Also needs a peer URI whose profile passes Passphrases.isProtected; any media state
        // other than 2 returns false before the peer is looked up.
        return mediaState.get() == 2 && isVideoServiceEnabled() &&
                getPeerUri() != null && Passphrases.isProtected(Alaskaki.getDataModel().getUser(getPeerUri()));
    }

    public final RenderViewport getLocalViewport() throws ObservableException {
        return localViewport.get();
    }

    public final RenderViewport getRemoteViewport() throws ObservableException {
        return remoteViewport.get();
    }

    /**
     * The flag is cleared before the request, whatever enable is. The wrapper forwards the result
     * only when a callback is given, so a null callback, as from resetCallState, gets no notice.
     * When switching on with no Bluetooth SCO, wired headset or speakerphone in use, the ringback
     * is lowered to a quarter and, with a call id set, output moves to the speaker.
     */
    public final void setLocalCameraEnabled(final boolean enable,
                                            final BbmMediaCallService.CameraOperationCallback callback) {
        Logger.warn(enable ? "Turn local camera on" : "Turn local camera off", MediaCallManager.class);
        localCameraOn = false;
        BbmMediaCallService.CameraOperationCallback cb = new BbmMediaCallService.CameraOperationCallback() {
            @Override
            public void onSuccess(int cameraSrcId) {
                if (callback != null) {
                    Logger.error(enable ? "Local camera on success" : "Local camera off success",
                            MediaCallManager.class, new Object[0]);
                    callback.onSuccess(cameraSrcId);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    Logger.error(enable ? "Local camera on failure" : "Local camera off failure",
                            MediaCallManager.class, new Object[0]);
                    callback.onError();
                }
            }
        };

        if (enable) {
            final boolean hasAudioOutput = audioManager.isBluetoothScoOn()
                    || audioManager.isWiredHeadsetOn()
                    || audioManager.isSpeakerphoneOn();

            if( !hasAudioOutput ) {
                if( ringtonePlayer != null && ringtonePlayer.isPlaying() ) {
                    // lower the ringback volume before switching to the speaker
                    ringtonePlayer.setVolume(0.25f, 0.25f);
                }

                if (callService.isPresent() && callId != -1) {
                    com.brarovia.bbm.AudioDeviceManager.getInstance(context).setActiveDevice(com.brarovia.bbm.AudioDeviceManager.AudioDevice.SPEAKER);
                }
            }
        }
        // The camera request is sent in both cases, after any audio rerouting above.
        callService.get().setCameraEnabled(enable, cb);
    }

    /**
     * Returns every per-call field to its initial value; hangUp, rejectCall, failed answers and
     * accepts, and service states 0 and 7 all come here. The listener's onCallReset runs after the
     * fields are cleared, so it sees the idle state, and the Bluetooth proxy from routeAudio is
     * closed last.
     */
    public final void resetCallState() {
        Logger.info("MediaCallManager: resetCallState");

        localCameraOn = false;
        videoOffered = false;
        // reset data
        stopCallTimer();
        peerUri.setValue(null);
        callId = -1;
        callState.setValue(0);
        callDuration.setValue((long) 0);
        muted.setValue(false);
        audioRoute.setValue(com.brarovia.bbm.AudioDeviceManager.AudioDevice.DEFAULT);
        callStartTime = 0L;
        mediaState.setValue(0);
        callQuality.setValue(0);

        videoSurface.setValue(null);
        localViewport.setValue(null);
        remoteViewport.setValue(null);

        localVideos.clear();
        remoteVideos.clear();

        // The camera is switched off only when hasCamera reports one, so devices without a camera
        // skip the service request.
        if (hasCamera()) {
            setLocalCameraEnabled(false, null);
        }

        // notify
        final BbmNotificationManager notificationManager = Alaskaki.getNotificationManager();
        notificationManager.notifier.cancel(9000);
        notificationManager.clearAll();

        // notify UI
        final CallStateListener currentListener = listener.get();
        if (currentListener != null) {
            currentListener.onCallReset();
        }

        if (bluetoothHeadset != null) {
            // Close proxy connection after use
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            }
            bluetoothHeadset = null;
        }
    }

    /**
     * Does nothing when no player exists, so state callbacks call it unconditionally; after
     * release the field is null and the next ringing state builds a fresh player.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Acts only on a change. When the call is connected (state 4) with a known peer, the
     * notification is rebuilt from the peerUri argument, which callers pass from
     * CallData.peerAddress and which is resolved as a PIN.
     */
    private void setMediaState(int mediaState, String peerUri) {
        if (this.mediaState.getValue() != mediaState) {
            this.mediaState.setValue(mediaState);

            if (callState.getValue() == 4 && this.peerUri.getValue() != null) {
                showCallNotificationForPin(peerUri);
            }
        }
    }

    /**
     * Stores the flag every service callback passes from CallData.videoSupported; when it is false
     * while a local video is shown, the camera is switched off with a callback that only logs.
     */
    private void updateSecureCall(boolean secureCall) {
        this.secureCall.setValue(secureCall);
        if( !secureCall && localViewport.get() != null ) {
            setLocalCameraEnabled(false, new BbmMediaCallService.CameraOperationCallback() {
                @Override
                public void onSuccess(int cameraSrcId) {
                    Logger.info("Camera disabled due to video support ending.");
                }

                @Override
                public void onError() {
                    Logger.info("Camera cannot be disabled after video ending");
                }
            });
        }
    }

    // BbmMediaCallService.IMediaCallListener implementation
    @Override
    public void onIncomingCall(final int callId, final CallData callData) {
        Logger.info("OnIncomingCall " + callId);
        // During a phone call the new call is ended with reason 4 and no local field changes, so
        // an existing media call keeps its state.
        if (phoneListener.isInPhoneCall()) {
            Logger.info("Incoming call rejected, user is already on a phone call.");
            final BbmMediaCallService mediaService = callService.get();
            mediaService.endCall(callId, 4);
            return;
        }

        updateSecureCall(callData.videoSupported);
        setMediaState(callData.secureCall, callData.peerAddress);

        // Stored before the state change; answerCall later reads it to choose the speaker, and the
        // incoming screen receives it as an extra.
        videoOffered = callData.videoOfferedInIncomingCall;
        callState.setValue(1);
        // Validation runs in a watched condition that returns false while lookups are pending, and
        // stops as soon as the call leaves state 1, for instance after rejectCall or a reset.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                if (!isIncoming()) {
                    Logger.info("Call ended before user validation.");
                    return true;
                }

                ContactEntry contactEntry = Alaskaki.getDataModel().getPinToUser(callData.peerAddress);
                if (contactEntry.exists == TriState.MAYBE) {
                    // need to wait for pin to be resolved to uri first
                    return false;
                }

                if (contactEntry.exists == TriState.YES) {
                    UserProfile contact = Alaskaki.getDataModel().getUser(contactEntry.userUri);
                    boolean isProtectedContact = Passphrases.isProtected(contact);
                    TriState isWhiteListed = Alaskaki.getDataModel().getInvitationState(contactEntry.userUri, ActivityItem.ActivityType.IncomingMessage);
                    // Accepts only when the invitation state is NO, the profile exists and the
                    // user is a contact or passphrase-protected. Example: invitation NO, profile
                    // YES, contact false, protected true accepts; invitation YES falls through to
                    // the rejection below.
                    if (isWhiteListed == TriState.NO && contact.getExists() == TriState.YES && (contact.contact || isProtectedContact)) {
                        // callId is assigned only here, so before validation finishes hangUp,
                        // rejectCall and endCallTask treat the call as having no id.
                        MediaCallManager.this.callId = callData.callID;
                        // Without microphone permission the call is not accepted here, and the
                        // incoming screen opens with the call unaccepted. With the permission,
                        // acceptCall must succeed before the screen opens.
                        if (!PermissionUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                            MediaCallManager.this.peerUri.setValue(contactEntry.userUri);
                            showCallNotification(contactEntry.userUri);
                            // FLAG_ACTIVITY_NEW_TASK is required because the context is the
                            // application context, not an activity; the extras carry the caller
                            // URI and whether video was offered.
                            Intent intent = new Intent(context, IncomingCallActivity.class);
                            intent.putExtra("com.norvanor.voice.incoming.useruri", contactEntry.userUri);
                            intent.putExtra("com.norvanor.voice.incoming.hasvideo", videoOffered);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            int ret = acceptCall();
                            if (ret == 0) {
                                MediaCallManager.this.peerUri.setValue(contactEntry.userUri);
                                showCallNotification(contactEntry.userUri);
                                Intent intent = new Intent(context, IncomingCallActivity.class);
                                intent.putExtra("com.norvanor.voice.incoming.useruri", contactEntry.userUri);
                                intent.putExtra("com.norvanor.voice.incoming.hasvideo", videoOffered);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                resetCallState();
                            }
                        }
                        return true;
                    } else if (contact.getExists() == TriState.MAYBE
                            || isWhiteListed == TriState.MAYBE) {
                        // A pending profile or invitation state keeps the watch alive; once both
                        // are known and the accept test fails, control reaches the rejection
                        // below.
                        return false;
                    }
                }
                // Reached when the PIN is unknown, or the user is known but fails the accept test;
                // the call is ended with reason 1 and the watch stops.
                Logger.info("Call " + callData.callID + " rejected, unknown or blocked user");
                callService.get().endCall(callData.callID, 1);
                return true;
            }
        });
    }

    @Override
    public void onCallStateChange(final int callId, final CallData callData) {
        Logger.info("MediaCallManager: onCallStateChange: callId=" + callId);

        // Every service callback refreshes the secure flag and media state first, so the failure
        // and state handling below see current values.
        updateSecureCall(callData.videoSupported);
        setMediaState(callData.secureCall, callData.peerAddress);

        if (callData.failureReason != 0) {
            // The peer is read now because the state switch below may reset the call and clear
            // peerUri before the watched condition runs.
            final String peer = peerUri.getValue();

            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    UserProfile profile = null;
                    // Reasons whose message names the contact first need the profile: no peer or
                    // an unknown user stops without a toast, and a pending profile waits. These
                    // cases fall through into default and go on to the message switch.
                    switch(callData.failureReason) {
                        case 5:
                        case 18:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 26:
                        case 28:
                        case 31:
                        case 37:
                            if (peer == null) {
                                // user uri is null
                                Logger.warn("user uri is null");
                                return true;
                            } else {
                                profile = Alaskaki.getDataModel().getUser(peer);
                                if (profile.getExists() == TriState.MAYBE) {
                                    // need to wait for profile to be fetched so we can get the friendly name for the message
                                    return false;
                                } else if (profile.getExists() == TriState.NO) {
                                    // user not found
                                    Logger.warn("user not found");
                                    return true;
                                }
                            }
                        default:
                            break;
                    }

                    String message = null;
                    // Maps the reason to a toast text; 39 shows none and any unlisted reason shows
                    // the generic failure text with its number. Example: reason 23 with a loaded
                    // profile shows the busy message with the contact's display name.
                    switch(callData.failureReason) {
                        case 0:
                        case 1:
                        case 4:
                        case 6:
                        case 9:
                        case 16:
                        case 19:
                        case 24:
                        case 25:
                        case 27:
                        case 30:
                            message = context.getString(R.string.call_error_service_unavailable);
                            break;
                        case 2:
                        case 12:
                        case 13:
                        case 33:
                        case 35:
                            message = context.getString(R.string.call_error_insufficient_network_coverage);
                            break;
                        case 3:
                            message = context.getString(R.string.call_error_no_sip_proxy);
                            break;
                        case 5:
                        case 18:
                        case 20:
                        case 21:
                        case 22:
                        case 26:
                        case 28:
                        case 31:
                            message = context.getString(R.string.call_error_contact_is_unavailable,
                                    ConversationText.displayName(profile));
                            break;
                        case 8:
                            message = context.getString(R.string.call_error_network_unavailable);
                            break;
                        case 11:
                            message = context.getString(R.string.call_error_calling_over_cell_disabled_by_user);
                            break;
                        case 17:
                            message = context.getString(R.string.call_error_no_media);
                            break;
                        case 23:
                            message = context.getString(R.string.call_error_contact_busy, ConversationText.displayName(profile));
                            break;
                        case 29:
                            message = context.getString(R.string.call_error_poor_cell_quality);
                            break;
                        case 34:
                            message = context.getString(R.string.call_error_other_phone_call_found);
                            break;
                        case 37:
                            message = context.getString(R.string.call_error_user_blocked,
                                    ConversationText.displayName(profile));
                            break;
                        case 39:
                            break;
                        case 40:
                            message = context.getString(R.string.secure_call_key_timeout);
                            break;
                        default:
                            message = context.getString(R.string.call_error_call_failed, callData.failureReason);
                            break;
                    }
                    if (message != null) {
                        UiUtils.showToast(context, message);
                    }
                    return true;
                }
            });
        }

        final CallStateListener currentListener = listener.get();

        // Runs on the service's state whether or not a failure watch started above; states other
        // than 0, 3, 4, 5 and 7 change nothing here.
        switch (callData.callState) {
            // Service state 0 stops any ringback and resets without calling onCallFinished.
            case 0: {
                stopRingtone();
                resetCallState();
                break;
            }
            case 3: {
                // The guard keeps repeated state 3 reports, or an earlier audio state 2 from
                // onMediaStateChange, from restarting the start time and timer; the listener and
                // media button registration still run every time.
                if (callState.getValue() != 4) {
                    stopRingtone();

                    callState.setValue(4);
                    // Record start of call
                    callStartTime = System.currentTimeMillis();
                    showCallNotificationForPin(callData.peerAddress);

                    // start the timer
                    startCallTimer();
                }

                // notify the UI
                if (currentListener != null) {
                    currentListener.onCallActive();
                }

                // Register the MediaButtonReceiver to grab BT media button events when
                // we are on an active call
                this.audioManager.registerMediaButtonEventReceiver(this.mediaButtonReceiver);
                break;
            }
            case 4: {
                if (currentListener != null) {
                    currentListener.onCallReconnecting();
                }
                break;
            }
            case 5: {
                // start ringback
                if (ringtonePlayer == null) {
                    // Only one ringback player exists at a time, so repeated state 5 reports don't
                    // stack players; any failure during setup releases the partial player and
                    // leaves the field null, so the next state 5 tries again.
                    try {
                        ringtonePlayer = new MediaPlayer();
                        if (this.audioManager.isSpeakerphoneOn()) {
                            // lower the ringback volume on speakerphone
                            ringtonePlayer.setVolume(0.25f, 0.25f);
                        }
                        // The voice call stream sends the tone to the same output as call audio,
                        // and looping keeps it going until stopRingtone.
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        ringtonePlayer.setDataSource(context, Uri.parse(OUTGOING_CALL_SOUND_URI));
                        ringtonePlayer.setLooping(true);
                        ringtonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                ringtonePlayer.start();
                            }
                        });
                        ringtonePlayer.prepare();
                    } catch (Exception e) {
                        Logger.error(e, "Error playing outgoing call ringtone", new Object[0]);
                        if (ringtonePlayer != null) {
                            ringtonePlayer.release();
                        }
                        ringtonePlayer = null;
                    }
                }

                // notify
                showCallNotificationForPin(callData.peerAddress);

                // notify UI
                if (currentListener != null) {
                    currentListener.onCallRingingOutgoing();
                }
                break;
            }
            case 7: {
                stopRingtone();

                // The old state is read before resetCallState sets it to 0; it decides whether the
                // media button receiver is unregistered and how the end sound plays.
                final int oldState = callState.getValue();
                if (oldState == 4) {
                    // we were in a call.  make sure we unregister the MediaButtonReceiver
                    this.audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                }

                // reset data
                resetCallState();

                // notify UI
                if (currentListener != null) {
                    currentListener.onCallFinished(callData.rateCall, callData.failureReason);
                }

                // play disconnected sound
                if (!this.firstCallDone && oldState != 0) {
                    final MediaPlayer player = new MediaPlayer();
                    try {
                        player.setAudioStreamType(
                                oldState == 1 && !this.audioManager.isBluetoothScoOn() ?
                                        AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                        player.setDataSource(context, Uri.parse(END_CALL_SOUND_URI));
                        player.setLooping(false);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                player.stop();
                                player.release();
                            }
                        });
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (oldState == 1) {
                                    player.setVolume(0.25f, 0.25f);
                                }
                                player.start();
                            }
                        });
                        player.prepareAsync();
                    } catch (Exception e) {
                        Logger.error(e, "Error playing disconnected beep", new Object[0]);
                        player.release();
                    }
                }

                // Set after every finished call, so the end sound plays at most once each time
                // firstCallDone is set to false.
                this.firstCallDone = true;

                // Send call telemetry
                if (!StringUtils.isEmpty(callData.telemetryData)) {
                    final EventTracker eventTracker = Alaskaki.getEventTracker();

                    try {
                        JSONObject properties = new JSONObject();
                        properties.put(EventTracker.EventProperty.CallTelemetryData.toString(), callData.telemetryData);
                        eventTracker.trackEventNow(EventTracker.EventName.CallTelemetryEvent, properties);

                        // log the tracked event
                        final String distinctID = eventTracker.distinctId;
                        final String eventName = EventTracker.EventName.CallTelemetryEvent.toString();
                        Logger.logMixpanel(properties, distinctID, eventName);
                    } catch (JSONException e) {
                        Logger.error("EventTracker.trackCallTelemetryData JSONException - " + e.getMessage(), new Object[0]);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onMediaStateChange(final int callId, final CallData callData) {
        final CallStateListener currentListener = listener.get();

        updateSecureCall(callData.videoSupported);
        setMediaState(callData.secureCall, callData.peerAddress);

        if (this.callQuality.getValue() != callData.callQuality) {
            callQuality.setValue(callData.callQuality);
        }

        switch(callData.audioState) {
            // Audio state 2 ends recovery and, if the call was not yet connected, runs the same
            // connect steps as service state 3 (stop ringback, state 4, start time, notification,
            // timer) without notifying the listener or registering the media button receiver.
            case 2:
                Logger.debug("Call MediaState Active");
                mediaRecovering.setValue(false);
                if (callState.getValue() != 4) {
                    stopRingtone();

                    callState.setValue(4);
                    callStartTime = System.currentTimeMillis();
                    showCallNotificationForPin(callData.peerAddress);

                    startCallTimer();
                }
                break;
            // Marks recovery; the flag stays true until audio state 2 arrives.
            case 6:
                Logger.debug("Call MediaState Recovery");
                mediaRecovering.setValue(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBluetoothEnabled(boolean enabled) {
    }

    @Override
    public void onVideoSurfaceCreated(GLSurfaceView surfaceViewId) {
        // A null surface means it was removed; either way the value is stored for observers.
        if (surfaceViewId != null) {
            Logger.info("GLSurface view created for video");
        } else {
            Logger.info("GLSurface view removed");
        }
        videoSurface.setValue(surfaceViewId);
    }

    @Override
    public void onVideoAdded(int srcId, boolean isLocal, String extraData, RenderViewport renderer) {
        // Every local source id is remembered in localVideoSrcId, but a viewport is set only when
        // none is shown, so the first video added on each side stays on screen until it is
        // removed.
        if (isLocal) {
            Logger.info("Local video added with srcId" + srcId);
            localVideoSrcId = srcId;
            localVideos.put(srcId, renderer);
            if (localViewport.getValue() == null) {
                localViewport.setValue(renderer);
            }
        } else {
            Logger.info("Remote video added with srcId" + srcId);
            remoteVideos.put(srcId, renderer);
            if (remoteViewport.getValue() == null) {
                remoteViewport.setValue(renderer);
            }
        }
    }

    @Override
    public void onVideoRemoved(int srcId) {
        // The id is looked up in the local map first, then the remote one, and renderers are
        // compared by identity. Example: local ids 1 and 2 added with 1 shown; removing 1 shows 2
        // and sets localVideoSrcId to 2, and removing 2 then sets the viewport to null.
        if (localVideos.containsKey(srcId)) {
            RenderViewport localRenderer = localVideos.remove(srcId);
            Logger.info("Local video removed with srcId" + srcId);
            if (localViewport.getValue() == localRenderer) {
                // fall back to the next remaining local video, if any
                Set<Integer> keys = localVideos.keySet();
                if ((keys != null) && (keys.size() > 0)) {
                    localVideoSrcId = keys.iterator().next();
                    localViewport.setValue(localVideos.get(localVideoSrcId));
                } else {
                    localViewport.setValue(null);
                }
            }
        } else if (remoteVideos.containsKey(srcId)) {
            RenderViewport remoteRenderer = remoteVideos.remove(srcId);
            Logger.info("Remote video removed with srcId" + srcId);
            if (remoteViewport.getValue() == remoteRenderer) {
                Collection<RenderViewport> videosLeft = remoteVideos.values();
                if ((videosLeft != null) && (videosLeft.size() > 0)) {
                    remoteViewport.setValue(videosLeft.iterator().next());
                } else {
                    remoteViewport.setValue(null);
                }
            }
        } else {
            Logger.info("onVideoRemoved - Unknown srcId");
        }
    }

    @Override
    public void onDeviceStateChange(ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice> devices) {
        // Routes change only during a call; in every state the new list becomes the baseline for
        // the next comparison.
        if (this.callState.get() != 0) {
            // On growth the list is cloned so removeAll leaves the caller's list intact, and the
            // first device absent from the old list is examined. Example: old [DEFAULT, SPEAKER],
            // new [DEFAULT, SPEAKER, HEADSET] selects HEADSET, while a newly added SPEAKER changes
            // nothing.
            if(this.audioDevices.size() < devices.size()) {
                ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice> newDevices =
                        (ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice>) devices.clone();
                newDevices.removeAll(this.audioDevices);
                com.brarovia.bbm.AudioDeviceManager.AudioDevice newDevice = newDevices.get(0);
                if (newDevice == com.brarovia.bbm.AudioDeviceManager.AudioDevice.BTSCO || newDevice == com.brarovia.bbm.AudioDeviceManager.AudioDevice.HEADSET) {
                    // Only switch to a newly added headset or Bluetooth device
                    com.brarovia.bbm.AudioDeviceManager.getInstance(this.context).setActiveDevice(newDevice);
                }
            } else {
                // On shrinkage a new route is chosen only if the removed device was the active
                // route, with hasVideo deciding whether the speaker is preferred; lists of equal
                // size change no route.
                if (devices.size() < this.audioDevices.size()) {
                    ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice> oldDevices =
                            (ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice>) this.audioDevices.clone();
                    oldDevices.removeAll(devices);
                    com.brarovia.bbm.AudioDeviceManager.AudioDevice oldDevice = oldDevices.get(0);
                    if (oldDevice == this.audioRoute.get()) {
                        selectAudioRoute(hasVideo(), devices);
                    }
                }
            }
        }
        this.audioDevices = devices;
    }

    @Override
    public void onActiveDeviceChanged(com.brarovia.bbm.AudioDeviceManager.AudioDevice newDevice) {
        // audioRoute changes only through this callback and resetCallState.
        this.audioRoute.setValue(newDevice);
    }

    /**
     * Asks for the Bluetooth headset profile proxy, which arrives later through the listener and
     * is kept for getBluetoothDeviceName until resetCallState closes it, then picks a route at
     * once from the cached device list without waiting for the proxy. isSpeakerOn only matters
     * when no wired headset or SCO device is listed.
     */
    public final void routeAudio(boolean isSpeakerOn) {

        // See if Bluetooth service is available
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                    // The cast holds because the proxy was requested for the HEADSET profile.
                    bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                }

                @Override
                public void onServiceDisconnected(int i) {
                }
            }, BluetoothProfile.HEADSET);
        }

        selectAudioRoute(isSpeakerOn, this.audioDevices);
    }

    /**
     * Priority is wired headset, then Bluetooth SCO, then the speaker when requested, else
     * DEFAULT. Example: devices [DEFAULT, BTSCO] with isSpeakerOn true selects BTSCO.
     */
    private void selectAudioRoute(boolean isSpeakerOn, ArrayList<com.brarovia.bbm.AudioDeviceManager.AudioDevice> devices) {
        if (devices.contains(com.brarovia.bbm.AudioDeviceManager.AudioDevice.HEADSET)) {
            // wired headset first
            com.brarovia.bbm.AudioDeviceManager.getInstance(this.context).setActiveDevice(com.brarovia.bbm.AudioDeviceManager.AudioDevice.HEADSET);
        }
        else if( devices.contains(com.brarovia.bbm.AudioDeviceManager.AudioDevice.BTSCO)) {
            // next bluetooth
            com.brarovia.bbm.AudioDeviceManager.getInstance(this.context).setActiveDevice(com.brarovia.bbm.AudioDeviceManager.AudioDevice.BTSCO);
        }
        else if( isSpeakerOn ) {
            // finally, speaker
            com.brarovia.bbm.AudioDeviceManager.getInstance(this.context).setActiveDevice(com.brarovia.bbm.AudioDeviceManager.AudioDevice.SPEAKER);
        } else {
            com.brarovia.bbm.AudioDeviceManager.getInstance(this.context).setActiveDevice(com.brarovia.bbm.AudioDeviceManager.AudioDevice.DEFAULT);
        }
    }

    /**
     * Null before the headset proxy has connected and after resetCallState; otherwise the name of
     * the first device the proxy reports as connected, or null if none is.
     */
    public final String getBluetoothDeviceName() {
        if (bluetoothHeadset == null) {
            return null;
        }

        for (BluetoothDevice device : bluetoothHeadset.getConnectedDevices()) {
            if (bluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                return device.getName();
            }
        }
        return null;
    }

    // public listener interface to implement
    public interface CallStateListener {
        // if call is active
        void onCallActive();

        /**
         * Called for service state 7 after resetCallState, with the service's rate-call flag and
         * failure reason; onCallReset has already fired by then.
         */
        void onCallFinished(boolean rateCall, int reason);

        // if call is outgoing ringing
        void onCallRingingOutgoing();

        /**
         * Called each time the service reports state 4; local state is left as it was.
         */
        void onCallReconnecting();

        // if the call is being reset
        void onCallReset();
    }
}
