/*
 * Checks the CRC32C helper against the standard check input. A temporary file holding the nine
 * ASCII digits is hashed through the returned Single, and the result is rendered as hex and as
 * Base64. A second test checks that a path that cannot be opened ends the Single in an error
 * instead of throwing.
 */
package com.norvanor.assetssharing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Crc32cUtilsTest {
    @Test
    public void checksumOfAFileToUploadInBothForms() throws Exception {
        File file = File.createTempFile("asset", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("123456789".getBytes("US-ASCII"));
        }

        // blockingGet subscribes and waits on the test thread until the checksum bytes arrive.
        byte[] crc = Crc32cUtils.crc32cOfFile(file.getPath()).blockingGet();

        // The CRC32C check value of "123456789" is 0xE3069283.
        assertEquals("e3069283", Crc32cUtils.toHex(crc));
        // The four checksum bytes encode to eight Base64 characters, the last two being padding.
        assertEquals("4waSgw==", Crc32cUtils.toBase64(crc));
    }

    @Test
    public void aMissingFileEndsInAnError() {
        // test() subscribes with a TestObserver, so the failure is read from its error list
        // instead of being thrown here.
        Throwable error = Crc32cUtils.crc32cOfFile("/nonexistent/asset.jpg").test().errors().get(0);
        assertEquals(FileNotFoundException.class, error.getClass());
    }
}
