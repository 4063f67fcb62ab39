package com.norvanor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norvanor.R;
import com.norvanor.ui.views.VoiceRecorderButton;
import com.norvanor.util.inlineimage.InlineImageManager;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The input panel's emoticon button opens the emoticon picker; a tap on an emoticon puts its code
 * into the text being written, at the cursor. Holding the voice button starts a recording.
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

    @Test
    public void holdingTheVoiceButtonRecordsWhenItsSoundsAreMissing() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No start sound on the device: its file cannot be read.
        String startSound = ReflectionHelpers.getStaticField(VoiceRecorderButton.class, "START_SOUND_URI");
        ShadowMediaPlayer.addException(DataSource.toDataSource(startSound), new IOException("no such file"));
        EmoticonInputPanel panel = new EmoticonInputPanel(activity);
        activity.setContentView(panel);

        View record = panel.findViewById(R.id.voice_record_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // Recording started: the text field gives way to the recording panel.
        assertEquals(View.GONE, panel.findViewById(R.id.message_input_text).getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
