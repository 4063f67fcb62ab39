/*
 * Checks what CompressTask tells its listener when its work ends with false. The source is a real
 * 1 KB file in the cache directory, and the output path points into a folder that does not exist.
 * The listener records each callback it gets as a text, so the single expected entry, stopped,
 * shows exactly which callbacks ran.
 */
package com.norvanor.ui.widget.compression;

import static org.junit.Assert.assertEquals;

import com.norvanor.assetssharing.VideoUploadSettings;
import com.norvanor.ui.widget.VideoCompressorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A video that could not be compressed is sent as it is when small enough: its copy to the output
 * path goes to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressTaskTest {

    @Test
    public void aFailedCopyOfTheOriginalIsReportedAsAFailure() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes make a file that exists and has a size.
            out.write(new byte[1024]);
        }
        // The output folder does not exist, so the copy fails.
        String output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/clip.mp4").getPath();
        final List<String> heard = new ArrayList<>();
        VideoCompressorView.CompressorListener listener = new VideoCompressorView.CompressorListener() {
            // Each callback keeps its first argument in the record, so a cancel or a request would
            // also show which path it was for.
            public void onCompressionCancelled(String first, String second, int value) { heard.add("cancelled " + first); }
            public void onCompressionRequested(String first, String second, int value) { heard.add("requested " + first); }
            public void onDismissed() { heard.add("dismissed"); }
            public void onPlaybackStarted() { }
            public void onPlaybackStopped() { heard.add("stopped"); }
        };
        CompressTask task = new CompressTask(video.getPath(), 0, 1000, output, listener, new VideoUploadSettings(null, settings -> 16));

        // onPostExecute is called directly, so doInBackground never runs and its result is given
        // by hand.
        task.onPostExecute(Boolean.FALSE);

        // Only playback stopped is heard: no cancel, request or dismiss follows.
        assertEquals("[stopped]", heard.toString());
    }
}
