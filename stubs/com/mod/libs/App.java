// Stand-in for the com.mod.libs helper library: finds the file behind a picked gallery image and names the temporary picture file.
package com.mod.libs;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class App {
    private App() {
    }

    /** The file path of the image the intent points at, or null when it names no file. */
    public static String GetGalleryFileName(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** Whether read receipts are held back; the library's switch is off unless set, so receipts go out. */
    public static boolean BlockRead() {
        return false;
    }

    /** The temporary file a picked picture is copied to. */
    public static String GetTempPicFile() {
        return new File(System.getProperty("java.io.tmpdir"), "temp_pic.jpg").getPath();
    }
}
