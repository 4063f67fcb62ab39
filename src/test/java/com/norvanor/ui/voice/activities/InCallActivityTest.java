package com.norvanor.ui.voice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.brarovia.bbm.AudioDeviceManager;
import com.brarovia.bbm.BbmMediaCallService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.ApiClient;
import com.norvanor.util.TriState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A call with a contact, as the media call engine (its stand-in) reports it: the ringing call opens the
 * incoming screen, answering opens the in-call screen, which shows the call's state, switches the audio
 * device, mutes, and ends the call.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private static BbmMediaCallService.CallData call(int state, int audioState) {
        BbmMediaCallService.CallData data = new BbmMediaCallService.CallData();
        data.callID = 7;
        data.peerAddress = "2A3B4C5D";
        data.callState = state;
        data.audioState = audioState;
        return data;
    }

    @Test
    public void aContactsCallIsAnsweredShownMutedSwitchedAndEnded() throws Exception {
        // The call manager is made once per process with the first context: drop one an earlier test made.
        ReflectionHelpers.setStaticField(MediaCallManager.class, "instance", null);
        Alaskaki app = CoreConnection.connect();
        // Granted as on install (BLUETOOTH) and by the user (RECORD_AUDIO).
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH);
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A3B4C5D").displayName("Mira"));
        String mira = "bbmpim://user/id/2a3b4c5d";
        CoreConnection.await(() -> Alaskaki.getDataModel().getUser(mira).getExists() == TriState.YES);

        // The engine reports a ringing call from the contact's pin: the incoming screen opens.
        MediaCallManager calls = MediaCallManager.getInstance(app);
        calls.onIncomingCall(7, call(1, 0));
        CoreConnection.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ringing.getComponent().getClassName());
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();

        // Answering opens the call screen for the caller.
        incoming.findViewById(R.id.incoming_call_answer).performClick();
        Intent answered = shadowOf(incoming).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(mira, answered.getStringExtra("user_uri"));
        ActivityController<InCallActivity> controller = Robolectric.buildActivity(InCallActivity.class, answered).setup();
        InCallActivity screen = controller.get();
        CoreConnection.await(() -> "Mira".equals(((TextView) screen.findViewById(R.id.voice_mode_call_title)).getText().toString()));
        TextView state = screen.findViewById(R.id.voice_mode_call_subtitle);
        assertEquals(screen.getString(R.string.voicecall_status_connecting), state.getText().toString());

        // The engine reports the call active: the screen shows its running time.
        calls.onCallStateChange(7, call(3, 2));
        CoreConnection.await(() -> !state.getText().toString().equals(screen.getString(R.string.voicecall_status_connecting)));
        assertEquals(4, calls.getCallState());

        // The audio selector switches between the two devices the engine has.
        AudioDeviceManager devices = AudioDeviceManager.getInstance(app);
        AudioDeviceManager.AudioDevice before = calls.getAudioRoute();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.call_screen_audio_selector).performClick();
        CoreConnection.await(() -> devices.getActiveDevice() != before);
        assertTrue(devices.getActiveDevice() != before);

        // Mute, as the engine is told.
        screen.findViewById(R.id.call_screen_mute).performClick();
        assertTrue(calls.isMuted());

        // End: the engine is asked to end call 7, and when it reports the end the call is over.
        screen.findViewById(R.id.end_call).performClick();
        BbmMediaCallService.CallResultDetails last = new BbmMediaCallService.CallResultDetails();
        BbmMediaCallService.getInstance().getLastCallInfo(last);
        assertEquals("7", last.callID);
        calls.onCallStateChange(7, call(7, 0));
        CoreConnection.await(() -> !calls.isInCall());
        assertFalse(calls.isInCall());
    }

    @Test
    public void aDeniedCameraPermissionLeavesTheCameraOff() throws Exception {
        ReflectionHelpers.setStaticField(MediaCallManager.class, "instance", null);
        Alaskaki app = CoreConnection.connect();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH);
        MediaCallManager calls = MediaCallManager.getInstance(app);
        calls.onIncomingCall(7, call(1, 0));
        calls.onCallStateChange(7, call(3, 2));
        Intent open = new Intent(app, InCallActivity.class).putExtra("user_uri", "bbmpim://user/id/2a3b4c5d");
        InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, open).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();

        // The user denies the camera the video button asked for: the camera is not turned on, so
        // no "cannot enable camera" error follows.
        screen.onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
