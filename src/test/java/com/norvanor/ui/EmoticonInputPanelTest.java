package com.norvanor.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.norvanor.R;
import com.norvanor.util.inlineimage.InlineImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The input panel's emoticon button opens the emoticon picker; a tap on an emoticon puts its code
 * into the text being written, at the cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonInputPanelTest {
    @Test
    public void tappedEmoticonGoesIntoTheMessageBeingWritten() {
        // The voice button loads its sounds through MediaPlayer; Robolectric's player needs to be
        // told the media's info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        EmoticonInputPanel panel = new EmoticonInputPanel(activity);
        activity.setContentView(panel);

        EditText input = (EditText) panel.findViewById(R.id.message_input_text);
        input.setText("Hi");
        input.setSelection(2);
        panel.findViewById(R.id.emoticon_button).performClick();
        ShadowLooper.idleMainLooper();

        GridView grid = (GridView) panel.findViewById(R.id.emoticon_grid);
        InlineImageManager.InlineImageInfo first = (InlineImageManager.InlineImageInfo) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);

        assertEquals("Hi" + first.text + " ", input.getText().toString());
    }
}
