/*
 * Builds the screen from a plain intent and reads the summary of the video setting row. It then
 * drives the row's dialog as a user would: it clicks the row, picks the Wi-Fi radio button and
 * presses the positive button. The checks cover both ends: the stored preference, read back
 * through the app component, and the summary text on screen.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The data and storage screen, opened as general settings opens it, stores the video
 * auto-download choice made in its dialog and shows it as the setting's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStorageUsageActivityTest {

    @Test
    public void videoAutoDownloadChoiceIsStoredAndShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataStorageUsageActivity.class);
        DataStorageUsageActivity activity = Robolectric.buildActivity(DataStorageUsageActivity.class, intent).setup().get();
        TextView summary = (TextView) activity.findViewById(R.id.settings_video_auto_download).findViewById(R.id.setting_summary);
        // Before any choice is made, the summary shows the off string.
        assertEquals(activity.getString(R.string.auto_download_off), summary.getText().toString());

        activity.findViewById(R.id.settings_video_auto_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.auto_download_radio_group)).check(R.id.auto_download_radio_btn_wifi);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's click posted to the main looper, so the preference and
        // the summary are updated before the asserts read them.
        ShadowLooper.idleMainLooper();

        assertEquals("Wi-Fi", Alaskaki.getInstance().getAppComponent().getAutoDownloadPrefs().getVideoSetting());
        assertEquals(activity.getString(R.string.auto_download_wifi), summary.getText().toString());
    }
}
