// Stand-in for the native media call engine (voice/video calls): keeps its settings and call results in memory; no media flows.
package com.brarovia.bbm;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.HashMap;
import java.util.Map;

public class BbmMediaCallService {
    private static BbmMediaCallService instance;

    private IMediaCallListener listener;
    private final Map<Integer, Boolean> settings = new HashMap<>();
    private final Map<Integer, Boolean> mutedCalls = new HashMap<>();
    private final CallResultDetails lastCall = new CallResultDetails();

    public static synchronized BbmMediaCallService getInstance() {
        if (instance == null) {
            instance = new BbmMediaCallService();
        }
        return instance;
    }

    public boolean start(IMediaCallListener listener, String logDirPath, Context context) {
        this.listener = listener;
        return true;
    }

    public boolean stop() {
        listener = null;
        return true;
    }

    public void setSetting(int setting, boolean value) {
        settings.put(setting, value);
    }

    public boolean isServiceEnabled(int service) {
        return listener != null;
    }

    public boolean isPolicyEnabled(int policy) {
        return false;
    }

    public int getCameraCount() {
        return 0;
    }

    public int answerCall(int callId) {
        return 0;
    }

    public int acceptCall(int callId) {
        return 0;
    }

    public void endCall(int callId, int reason) {
        lastCall.callID = String.valueOf(callId);
        lastCall.callResult = reason;
    }

    public void muteAudio(int callId, boolean mute) {
        mutedCalls.put(callId, mute);
    }

    public void setCameraEnabled(boolean enable, CameraOperationCallback callback) {
        // No camera here: turning it off succeeds, turning it on fails.
        if (enable) {
            callback.onError();
        } else {
            callback.onSuccess(0);
        }
    }

    public void switchCamera(int callId, CameraOperationCallback callback) {
        // No camera here, so there is none to switch to.
        callback.onError();
    }

    public void getLastCallInfo(CallResultDetails details) {
        details.callID = lastCall.callID;
        details.callResult = lastCall.callResult;
    }

    public interface IMediaCallListener {
        void onIncomingCall(int callId, CallData callData);

        void onCallStateChange(int callId, CallData callData);

        void onMediaStateChange(int callId, CallData callData);

        void onBluetoothEnabled(boolean enabled);

        void onVideoSurfaceCreated(GLSurfaceView surfaceView);

        void onVideoAdded(int srcId, boolean isLocal, String extraData, BbmPlatformVideo.RenderViewport renderer);

        void onVideoRemoved(int srcId);
    }

    public interface CameraOperationCallback {
        void onSuccess(int cameraSrcId);

        void onError();
    }

    public static class CallData {
        public int callID;
        public int callState;
        public int audioState;
        public int failureReason;
        public int callQuality;
        public String peerAddress;
        public boolean videoSupported;
        public int secureCall;
        public boolean videoOfferedInIncomingCall;
        public boolean rateCall;
        public String telemetryData;
    }

    public static class CallResultDetails {
        public String callID;
        public int callResult;
    }
}
