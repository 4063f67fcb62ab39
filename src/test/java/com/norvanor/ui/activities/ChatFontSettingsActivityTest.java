/*
 * The test reads the size range from the dimension resources, where bar progress is the size minus
 * fontSizeMinimum. It moves the bar to its end and runs the activity through pause, stop and
 * destroy. It then checks the stored zoom factor and that a new screen shows the same progress.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;

import com.norvanor.Alaskaki;
import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat font screen, opened as chat settings opens it, stores the chosen size as the
 * conversation zoom factor (size over the default size) when it closes, and shows it when opened
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFontSettingsActivityTest {

    @Test
    public void chosenSizeIsStoredAndShownAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFontSettingsActivity.class);
        ActivityController<ChatFontSettingsActivity> controller = Robolectric.buildActivity(ChatFontSettingsActivity.class, intent).setup();
        SeekBar bar = (SeekBar) controller.get().findViewById(R.id.chat_font_zoom);
        int min = controller.get().getResources().getDimensionPixelSize(R.dimen.fontSizeMinimum);
        int normal = controller.get().getResources().getDimensionPixelSize(R.dimen.fontSizeDefault);
        // Opening at the default size puts progress at normal - min.
        assertEquals(normal - min, bar.getProgress());

        bar.setProgress(bar.getMax());
        // The factor is stored on closing, so the activity is taken through to destroy before the
        // preference is read.
        controller.pause().stop().destroy();

        int max = controller.get().getResources().getDimensionPixelSize(R.dimen.fontSizeMaximum);
        // At the end of the bar the size is max, so the factor is max / normal; a missing value
        // would read as the 1f fallback. Compared within 0.0001.
        assertEquals((float) max / normal, Alaskaki.getDefaultPreferences().getFloat("conversation_zoom_factor", 1f), 0.0001f);
        ChatFontSettingsActivity again = Robolectric.buildActivity(ChatFontSettingsActivity.class, intent).setup().get();
        // Reopening turns the stored factor back into progress max - min.
        assertEquals(max - min, ((SeekBar) again.findViewById(R.id.chat_font_zoom)).getProgress());
    }
}
