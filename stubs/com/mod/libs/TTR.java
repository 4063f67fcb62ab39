// Stand-in for the com.mod.libs helper library: copies one file to another path.
package com.mod.libs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TTR {
    private TTR() {
    }

    /** Copies source over destination; false when source is missing or a write fails. */
    public static boolean CopyFile(String source, String destination) {
        if (source == null || destination == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
