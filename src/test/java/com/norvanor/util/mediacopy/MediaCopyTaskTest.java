/*
 * Runs MediaCopyTask synchronously through run() on real JPEG files written to the app's cache
 * dir, and records what its Callback reports. One case checks that a single item gives exactly one
 * onCopied call. That call carries a renamed copy of equal size, a thumbnail file that exists, and
 * the caption passed through unchanged. The other case checks that a missing first file gives only
 * onError, and that the readable file after it is never reported as copied.
 */
package com.norvanor.util.mediacopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.util.MediaStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A picture sent to a group is copied into the app's sent-images folder under a new name, with a
 * thumbnail made for it, and both paths are reported to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCopyTaskTest {

    @Test
    public void pictureIsCopiedToTheSentFolderWithAThumbnail() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
        Bitmap bitmap = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A solid 480x200 image compresses to a small but real JPEG, so its byte length can
            // later be compared with the copy's.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both path arguments point at the same picture, the third argument is empty and the last
        // is the caption that must come back in onCopied.
        MediaPreviewItem item = new MediaPreviewItem(picture.getAbsolutePath(), picture.getAbsolutePath(), "", "good boy");

        // The assertions below read this list right after run() returns, so they rely on run()
        // having delivered its callbacks before returning.
        List<String[]> copied = new ArrayList<>();
        new MediaCopyTask(Collections.singletonList(item), new MediaCopyTask.Callback() {
            @Override
            public void onCopied(String path, String thumbnail, String caption) {
                copied.add(new String[]{path, thumbnail, caption});
            }

            @Override
            public void onError(Throwable th) {
                // Turns an unexpected error into a test failure that carries its cause.
                throw new AssertionError(th);
            }
        }).run();

        assertEquals(1, copied.size());
        String[] result = copied.get(0);
        // The reported path is relative to media storage and keeps the base name with an
        // underscore and digits added, e.g. dog_123.jpg; passing it as the message shows the
        // actual path on a mismatch.
        assertTrue(result[0], result[0].matches("BBM Images/sent/dog_\\d+\\.jpg"));
        File copy = new File(MediaStorage.toAbsolutePath(result[0]));
        // Equal byte length with the source shows the picture was copied as it is, not
        // recompressed.
        assertEquals(picture.length(), copy.length());
        assertTrue(result[1], result[1].startsWith("BBM Images/thumbnail/"));
        assertTrue(new File(MediaStorage.toAbsolutePath(result[1])).isFile());
        assertEquals("good boy", result[2]);
    }

    @Test
    public void copyingStopsAtTheFirstPictureThatCannotBeCopied() throws Exception {
        File good = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(good)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only a path is built for gone.jpg and nothing is written there, so the first item cannot
        // be read.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath();
        List<String> events = new ArrayList<>();
        new MediaCopyTask(Arrays.asList(new MediaPreviewItem(missing, missing, "", ""),
                new MediaPreviewItem(good.getPath(), good.getPath(), "", "")), new MediaCopyTask.Callback() {
            @Override
            public void onCopied(String path, String thumbnail, String caption) {
                events.add("copied " + path);
            }

            @Override
            public void onError(Throwable th) {
                events.add("error");
            }
        }).run();

        // Exactly one error and no copied event: the readable cat.jpg that follows the missing
        // file is never processed.
        assertEquals(Collections.singletonList("error"), events);
    }
}
