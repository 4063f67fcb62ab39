/*
 * Checks that LargeMessageLoader reads a message file and passes its text to the right callback.
 * loaderFor builds a loader whose callback writes into two arrays: loaded takes text and source
 * path from onLoaded, copied takes text from onCopy. run executes the task, waits for its
 * background work and idles the main looper. Each test sets loadFullMessage or forCopy before
 * running and checks which array was filled.
 */
package com.norvanor.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LargeMessageLoaderTest {
    /**
     * loaded[0] holds the text and loaded[1] the source path. JUnit makes a new instance for each
     * test method, so both arrays start all null in every test.
     */
    private final String[] loaded = new String[2];
    private final String[] copied = new String[1];

    private LargeMessageLoader loaderFor(String path) {
        return new LargeMessageLoader(path, RuntimeEnvironment.getApplication(), new LargeMessageLoader.LoadCallback() {
            @Override
            public void onLoaded(String text, String from) {
                loaded[0] = text;
                loaded[1] = from;
            }

            @Override
            public void onCopy(String text, String from) {
                copied[0] = text;
            }
        });
    }

    private static void run(LargeMessageLoader loader) throws Exception {
        loader.execute();
        // The timeout makes a stuck task fail the test after 5 s instead of hanging it.
        loader.get(5, TimeUnit.SECONDS);
        // Idling runs the tasks queued on the main looper, where the callback is expected to
        // arrive.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLargeMessageShowsItsWholeTextFromItsFile() throws Exception {
        File file = File.createTempFile("large", ".txt");
        file.deleteOnExit();
        StringBuilder body = new StringBuilder();
        // 3000 lines of the form "line N é"; é is two bytes in UTF-8, so a wrong charset would
        // change the text.
        for (int i = 0; i < 3000; i++) {
            body.append("line ").append(i).append(" \u00e9\n");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.toString().getBytes("UTF-8"));
        }

        LargeMessageLoader loader = loaderFor(file.getPath());
        loader.loadFullMessage = true;
        run(loader);

        assertEquals(body.toString(), loaded[0]);
        assertEquals(file.getPath(), loaded[1]);
        // A full load must not reach onCopy.
        assertNull(copied[0]);
    }

    @Test
    public void copyGoesToOnCopyAndAMissingFileGivesNothing() throws Exception {
        File file = File.createTempFile("large", ".txt");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("copy me".getBytes("UTF-8"));
        }
        LargeMessageLoader copy = loaderFor(file.getPath());
        // With forCopy set, the text goes to onCopy and onLoaded stays unused.
        copy.forCopy = true;
        run(copy);
        assertEquals("copy me", copied[0]);
        assertNull(loaded[0]);

        // The test never creates gone.txt, so loaded[0], still null from the copy run, must stay
        // null.
        run(loaderFor(new File(file.getParentFile(), "gone.txt").getPath()));
        assertNull(loaded[0]);
    }
}
