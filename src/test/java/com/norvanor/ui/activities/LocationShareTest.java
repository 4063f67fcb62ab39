package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.android.a.af;
import com.briroto.android.controls.GTimerView;
import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.CoreConnection;
import com.norvanor.chat.ApiClient;
import com.norvanor.util.TriState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sharing the live location with a contact for a chosen time: the chat's share dialog takes the time from its
 * timer dial, the share is sent into the chat, its time left counts down, and the share ends when it runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private static GTimerView findTimer(View view) {
        if (view instanceof GTimerView) {
            return (GTimerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GTimerView found = findTimer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aShareForASetTimeIsSentCountsDownAndEnds() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A3B4C5D").displayName("Mira"));
        String conv = "bbmpim://conversation/loc1";
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "2A3B4C5D")));
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(conv).exists == TriState.YES);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(Alaskaki.getInstance(), ConversationActivity.class).putExtra("conversation_uri", conv);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();

        // The share dialog: the timer dial set to a short time, then Share.
        chat.startBrirotoRequest();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        GTimerView timer = findTimer(dialog.getWindow().getDecorView());
        assertNotNull(timer);
        timer.setDurationMode(1500);
        assertEquals(1500, timer.getDuration());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The chat's outgoing share is a running share of this user, announced in the chat.
        BrirotoManager manager = BrirotoManager.getInstance();
        String token = manager.locationHelper.getOutgoingToken(conv);
        assertNotNull(token);
        af share = manager.briroto.w().b(token);
        assertTrue(share.i());
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(conv).numMessages > 0);
        assertEquals(1, Alaskaki.getDataModel().getConversation(conv).numMessages);

        // Its time left counts down, and when it has run out the share has ended.
        long left = share.n() - manager.briroto.J();
        assertTrue(left > 0 && left <= 1500);
        CoreConnection.await(() -> !share.i());
        assertFalse(share.i());
    }
}
