/*
 * Builds the intent the fullscreen player is opened with, then drives two runs of the activity
 * under Robolectric. The first run writes a small HLS playlist into the app's files directory. It
 * swaps in a listener that records each player event before passing it on to the activity's own
 * listener. It then moves the main looper's clock forward to check the reported position, the
 * play, resume and stop events, and the keep-screen-on flag. The second run points the player at a
 * playlist that was never written and checks the view's error text.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.jalsafen.videoplayer.KmkExoVideoView;
import com.jalsafen.videoplayer.KmkVideoEventsListener;
import com.jalsafen.videoplayer.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The fullscreen player, opened with the intent a feed's video post builds, plays a local HLS video
 * on demand and reports play, ready and end to its listener; a missing file shows the view's error.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoActivityTest {

    /** The intent VideoPostView's fullscreen button builds for its post's video. */
    private static Intent videoIntent(Uri playlist) {
        Video video = new Video(Video.Type.VOD_HLS, 42L, playlist.toString(), null, 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenVideoActivity.class);
        // The playlist URI travels twice, as a plain string extra and inside the parcelled Video
        // added below.
        intent.putExtra(".uri", playlist.toString());
        intent.putExtra(".duration", 4);
        intent.putExtra(".position", 0L);
        intent.putExtra(".width", 1280);
        intent.putExtra(".height", 720);
        intent.putExtra(".video_parcel", video);
        intent.putExtra(".video_id", 42L);
        return intent;
    }

    @Test
    public void playsTheLocalVideoToItsEndAndTellsTheListener() throws Exception {
        // The playlist lists two segments of 2.0 s and 1.5 s, so the player should report a
        // duration of 2000 + 1500 = 3500 ms.
        File playlist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.m3u8");
        try (FileOutputStream out = new FileOutputStream(playlist)) {
            out.write(("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nclip0.ts\n#EXTINF:1.5,\nclip1.ts\n#EXT-X-ENDLIST\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        ActivityController<FullscreenVideoActivity> controller =
                Robolectric.buildActivity(FullscreenVideoActivity.class, videoIntent(Uri.fromFile(playlist)));
        FullscreenVideoActivity activity = controller.create().get();
        KmkExoVideoView videoView = activity.findViewById(R.id.fullscreen_video_player);
        // Records each event on its way to the activity's own listener.
        KmkVideoEventsListener appListener = ReflectionHelpers.getField(activity, "videoEventsListener");
        // Events are kept in arrival order, so the first two entries are the start of playback and
        // anything after them comes later.
        List<String> events = new ArrayList<>();
        // The recording listener must be set before the controller starts the activity below, or
        // the play events would reach only the activity's listener and go unrecorded.
        videoView.setVideoEventsListener(new KmkVideoEventsListener() {
            @Override public void onPlay() { events.add("play"); appListener.onPlay(); }
            @Override public void onPause() { events.add("pause"); appListener.onPause(); }
            @Override public void onStop() { events.add("stop"); appListener.onStop(); }
            @Override public void onResumed() { events.add("resumed"); appListener.onResumed(); }
        });
        // Starting, resuming and showing the activity is what starts the playback the asserts
        // below wait for.
        controller.start().resume().visible();

        // The playlist is read off the main thread; the player comes with its duration.
        CoreConnection.await(() -> videoView.getDuration() == 3500L);
        // The play request's acknowledgement and the end of preparation come in either order.
        assertEquals(Arrays.asList("play", "resumed"), events.stream().sorted().collect(Collectors.toList()));
        assertTrue(videoView.getKeepScreenOn());

        // The position runs with the player's clock (the sandbox's), whatever else has moved that clock.
        long clock = SystemClock.elapsedRealtime();
        // The expected position is measured against the sandbox clock read just before, not taken
        // as a fixed 1000 ms.
        long position = videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The position must advance by exactly as much as the clock did while the looper idled.
        assertEquals(position + SystemClock.elapsedRealtime() - clock, videoView.getCurrentPosition());
        assertEquals(Arrays.asList("play", "resumed"), events.stream().sorted().collect(Collectors.toList()));
        // Idles for the rest of the clip plus a 100 ms margin. For example, at position 1000 this
        // idles 3500 - 1000 + 100 = 2600 ms, past the 3500 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500 - videoView.getCurrentPosition() + 100));
        // Once the clip ends, the only new event is stop; no pause or second play may follow it.
        assertEquals(Arrays.asList("stop"), events.subList(2, events.size()));
        // At the end the position stays at the duration rather than running past it.
        assertEquals(3500L, videoView.getCurrentPosition());
        assertFalse(videoView.getKeepScreenOn());
        controller.pause().stop().destroy();
    }

    @Test
    public void aMissingFileShowsTheViewsErrorAndNeverPlays() {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.m3u8");
        ActivityController<FullscreenVideoActivity> controller =
                Robolectric.buildActivity(FullscreenVideoActivity.class, videoIntent(Uri.fromFile(missing))).setup();
        KmkExoVideoView videoView = controller.get().findViewById(R.id.fullscreen_video_player);
        ViewGroup anchor = videoView.findViewById(R.id.controllerAnchor);
        List<TextView> shown = new ArrayList<>();
        // The error text shows up asynchronously, so each poll empties the list and walks the
        // anchor again; without the clear, later polls would pile up duplicates.
        CoreConnection.await(() -> {
            shown.clear();
            collectShownTexts(anchor, shown);
            return !shown.isEmpty();
        });
        // The first visible non-empty text under the controller anchor must be the view's
        // connection-error message.
        assertEquals("Koneksi Terputus.\nSentuh layar untuk mencoba lagi.", shown.get(0).getText().toString());
        // The player never prepared the missing file, so it reports no known position.
        assertEquals(KmkExoVideoView.UNKNOWN_TIME, videoView.getCurrentPosition());
        assertFalse(videoView.getKeepScreenOn());
        controller.pause().stop().destroy();
    }

    /**
     * Walks the tree depth-first in child order and recurses into nested groups. It collects only
     * TextViews that are shown and hold at least one character.
     */
    private static void collectShownTexts(ViewGroup group, List<TextView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) collectShownTexts((ViewGroup) child, out);
            else if (child instanceof TextView && child.isShown() && ((TextView) child).getText().length() > 0) out.add((TextView) child);
        }
    }
}
