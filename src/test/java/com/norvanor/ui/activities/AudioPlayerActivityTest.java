/*
 * Writes a small voice note into the app's files directory and opens the player on it with a file
 * URI, an audio type and a suggested name. The player's private mediaPlayer field is read by
 * reflection to see the playback state. The shadow media player reports a 4000 ms length for any
 * source. tearDown resets that static setting afterwards.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.norvanor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The voice note player, opened as a conversation opens a received voice note, plays the note under its name and pauses it on the toggle. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @After
    public void tearDown() {
        // The media info provider is static state of the shadow, so it is reset after each test
        // rather than left for the next.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void playsTheNoteUnderItsNameAndTheTogglePausesIt() throws Exception {
        // Any data source reports a 4000 ms length and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vn1.amr");
        try (FileOutputStream out = new FileOutputStream(note)) {
            // The file holds only the six-byte AMR header.
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        }
        // The intent PrivateConversationActivity builds to play a voice note.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class);
        intent.setDataAndType(Uri.fromFile(note), "audio/amr");
        intent.putExtra("extra_suggested_filename", "Voice note from Ann");
        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        assertEquals("Voice note from Ann", ((TextView) activity.findViewById(R.id.audio_player_title)).getText().toString());
        // mediaPlayer is private, so it is read by reflection; renaming the field breaks this
        // lookup at run time, not at compile time.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // Playback has already started once setup returns, with no click.
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.audio_toggle).performClick();
        assertFalse(player.isPlaying());
        // After the pause, the toggle's content description switches to the play string.
        assertEquals(activity.getString(R.string.audio_player_play), activity.findViewById(R.id.audio_toggle).getContentDescription().toString());
    }
}
