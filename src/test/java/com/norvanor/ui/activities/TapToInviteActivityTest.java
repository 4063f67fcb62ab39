package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.norvanor.Alaskaki;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tap to invite, opened as the invite menu opens it: while in front it turns on "add contact on tap",
 * offers the NFC settings when NFC is off, and gives the user's own setting back when it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class TapToInviteActivityTest {

    @After
    public void tearDown() {
        Alaskaki.getDefaultPreferences().edit().remove("add_contact_on_tap").commit();
    }

    @Test
    public void turnsOnAddOnTapWhileShownAndOffersTheNfcSettings() {
        Alaskaki.getDefaultPreferences().edit().putBoolean("add_contact_on_tap", false).commit();

        // The intent InviteHelper.openTapToInvite builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TapToInviteActivity.class);
        ActivityController<TapToInviteActivity> controller = Robolectric.buildActivity(TapToInviteActivity.class, intent).setup();
        TapToInviteActivity activity = controller.get();
        assertTrue(Alaskaki.getDefaultPreferences().getBoolean("add_contact_on_tap", false));

        // The test device has no NFC: the screen asks to open its settings.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A permission request the screen's start asks for may come first.
        while (started != null && !Settings.ACTION_NFC_SETTINGS.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());

        controller.pause();
        assertFalse(Alaskaki.getDefaultPreferences().getBoolean("add_contact_on_tap", true));
    }
}
