/*
 * Connects the app to the core, turns on the now-playing global property and waits until the model
 * reports it enabled. Only then does it register a MusicTrackMonitor and broadcast a music
 * meta-changed intent. It waits again until the local user's nowPlayingMessage is non-empty and
 * expects "artist - track". tearDown closes the core connection.
 */
package com.norvanor.nowplaying;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.BbmdsModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With "now playing" turned on in the settings, a music player's track broadcast becomes the local
 * user's now-playing status in the core.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingStatusTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void playingTrackBecomesTheNowPlayingStatus() throws Exception {
        Alaskaki app = CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendGlobalProperty("nowPlayingMessageEnabled", Boolean.TRUE);
        // Waits for the property to come back into the model, so the setting is on before the
        // monitor receives the track.
        CoreConnection.await(() -> model.isNowPlayingMessageEnabled());

        MusicTrackMonitor monitor = new MusicTrackMonitor(app);
        monitor.register();
        Intent meta = new Intent("com.android.music.metachanged");
        meta.putExtra("artist", "The Norvanor Trio");
        meta.putExtra("track", "Harbour Lights");
        meta.putExtra("duration", 185000L);
        meta.putExtra("playing", true);
        // The extras follow a music player's meta-changed broadcast: artist, track, duration in
        // milliseconds and a playing flag.
        app.sendBroadcast(meta);

        String localUri = model.getLocalUri();
        CoreConnection.await(() -> model.getUser(localUri).nowPlayingMessage.length() > 0);
        // The status joins artist and track with " - "; the duration and playing extras do not
        // appear in it.
        assertEquals("The Norvanor Trio - Harbour Lights", model.getUser(localUri).nowPlayingMessage);
        monitor.unregister();
    }
}
