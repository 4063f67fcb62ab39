/*
 * Builds the in-app upgrade screen from the setup launcher's intent for the upgrade state and
 * idles the main looper so its dialog appears. Each test then presses one dialog button. The
 * positive button must start a view intent for the upgrade page. The negative button must store a
 * positive last-shown time in the default preferences and finish the screen. open is shared, so
 * both tests start from the same state.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.setup.SetupLauncherActivity;
import com.norvanor.setup.SetupScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The in-app upgrade screen, opened with the intent STATE_INAPP_UPGRADE gives: its dialog asks to
 * upgrade; "update" opens the upgrade page in a browser, "ignore" records when it was shown.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpgradeActivityTest {

    private static InAppUpgradeActivity open() {
        // The intent comes from the launcher rather than being built here, so the test uses the
        // same extras the app gives this state.
        Intent intent = SetupLauncherActivity.getSetupIntent(RuntimeEnvironment.getApplication(), SetupScreenState.STATE_INAPP_UPGRADE).get();
        InAppUpgradeActivity screen = Robolectric.buildActivity(InAppUpgradeActivity.class, intent).setup().get();
        // Runs the tasks queued on the main looper during setup; the tests read the latest dialog
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void updateOpensTheUpgradePage() {
        InAppUpgradeActivity screen = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the AlertDialog's built-in body text view.
        assertEquals(screen.getString(R.string.inapp_upgrade_dialog_body_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the click's work runs before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's start may have asked for permissions first: passes over that request.
        Intent browser;
        // Reads started intents one at a time and skips each permission request; if the queue
        // empties first, getNextStartedActivity gives null and the getAction call throws.
        do {
            browser = shadowOf(screen).getNextStartedActivity();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(browser.getAction()));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://messenger.example/upgrade/", browser.getDataString());
    }

    @Test
    public void ignoreRecordsTheShowingAndLeavesTheScreen() {
        InAppUpgradeActivity screen = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default of 0 stands for "never shown", so any positive value means the ignore path
        // wrote the time.
        assertTrue(Alaskaki.getDefaultPreferences().getLong("inapp_upgrade_notification_last_show_timestamp", 0) > 0);
        assertTrue(screen.isFinishing());
    }
}
