/*
 * Loads the app's native libraries once per process, first through the system loader and, for any
 * library that fails to link, from copies extracted out of the installed APK into a private lib
 * directory. A VERSION marker file in that directory records which resource version the extracted
 * copies belong to; when it does not match, the directory is wiped before loading. Extraction runs
 * at most once per loadLibraries call and writes the marker only after every library was found in
 * the APK.
 */
package com.norvanor.nativeservice;

import android.content.Context;
import android.os.Build;

import com.norvanor.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibraryLoader {
    /**
     * Load order follows this array, so reordering changes which library is loaded before another;
     * the same list drives extraction.
     */
    private static final String[] LIBRARY_NAMES = new String[]{"gnustl_shared", "openssl_crypto", "openssl_ssl", "sqlite3", "cares", "curl", "sbgse", "certicom", "ids", "transport", "bbmmedia", "bbmcore", "img_codec_bmp", "img_codec_gif", "img_codec_jpg", "img_codec_png"};
    private static final String RESOURCE_VERSION = "3.3.9.127";
    private static final String VERSION_FILE = "VERSION";
    /**
     * Set only after every library loaded; a thrown link error leaves it false so a later call
     * tries again.
     */
    private static boolean librariesLoaded = false;

    public static void loadLibraries(Context context) {
        if (!librariesLoaded) {
            boolean versionCurrent = false;
            boolean canExtract;
            try {
                versionCurrent = isVersionCurrent(context);
                // The labeled block lets a failed file delete jump past the success assignment,
                // leaving canExtract false so nothing is extracted over leftovers.
                cleanup:
                {
                    if (!versionCurrent) {
                        // Libraries extracted for another version are removed first
                        File libDir = context.getDir("lib", 0);
                        File[] nativeFiles = libDir.listFiles();
                        if (nativeFiles != null) {
                            for (File target : nativeFiles) {
                                if (!target.delete()) {
                                    Logger.warn("Unable to delete " + target.getName());
                                    canExtract = false;
                                    break cleanup;
                                }
                            }
                        }
                        // Failure to remove the directory itself is only logged; extraction can
                        // still proceed.
                        if (!libDir.delete()) {
                            Logger.warn("Unable to delete " + libDir.getName());
                        }
                    }
                    canExtract = true;
                }
            } catch (Exception e) {
                Logger.error(e, "Native Library Version Check Failed", new Object[0]);
                canExtract = false;
            }
            for (String libraryName : LIBRARY_NAMES) {
                try {
                    System.loadLibrary(libraryName);
                } catch (UnsatisfiedLinkError linkError) {
                    // Fall back to the copies extracted from the APK into the app's lib directory
                    if (canExtract && !versionCurrent) {
                        // Extraction runs on the first link failure only: success sets
                        // versionCurrent so later failures load directly, and failure clears
                        // canExtract so this and every later failure rethrows the original error.
                        if (updateLibraries(context)) {
                            versionCurrent = true;
                        } else {
                            canExtract = false;
                        }
                    }
                    if (canExtract) {
                        // When the marker already matched, this loads the previously extracted
                        // copy without re-extracting; mapLibraryName gives the platform file name,
                        // e.g. curl becomes libcurl.so on Android.
                        System.load(getLibraryFile(context, System.mapLibraryName(libraryName)).getAbsolutePath());
                    } else {
                        throw linkError;
                    }
                }
            }
            librariesLoaded = true;
        }
    }

    /**
     * True only when the marker file exists and its first line equals RESOURCE_VERSION; a missing
     * file, a read error or a failed close all give false.
     */
    private static boolean isVersionCurrent(Context context) {
        boolean current = false;
        BufferedReader reader = null;
        try {
            File versionFile = new File(context.getDir("lib", 0), VERSION_FILE);
            if (!versionFile.exists()) {
                return false;
            }
            reader = new BufferedReader(new FileReader(versionFile));
            current = RESOURCE_VERSION.equals(reader.readLine());
        } catch (IOException e) {
            Logger.error("Check App Version Failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error("Check App Version Failed", e);
                    current = false;
                }
            }
        }
        return current;
    }

    private static boolean updateLibraries(Context context) {
        ZipFile zipFile = null;
        boolean success = true;
        try {
            File libDir = context.getDir("lib", 0);
            if (!libDir.exists()) {
                libDir.mkdir();
            }
            // The APK is opened as a zip and each library is looked up under lib/<CPU_ABI>/<mapped
            // name>.
            zipFile = new ZipFile(new File(context.getApplicationInfo().sourceDir), ZipFile.OPEN_READ);
            for (int index = 0; index < LIBRARY_NAMES.length; index++) {
                String fullLibName = System.mapLibraryName(LIBRARY_NAMES[index]);
                String source = "lib/" + Build.CPU_ABI + "/" + fullLibName;
                ZipEntry libEntry = zipFile.getEntry(source);
                // One missing entry stops the loop and leaves the marker unwritten, so the next
                // call treats the directory as stale again.
                if (libEntry == null) {
                    Logger.error("Unable to locate library " + source + "in APK", new Object[0]);
                    success = false;
                    break;
                }
                // Copy the library out of the APK when the installed one differs
                File target = getLibraryFile(context, fullLibName);
                // Copies only when the file is absent or its CRC-32 differs from the one stored in
                // the zip entry; getCrc returns -1 when unknown, which computeCrc never produces,
                // so such entries are always copied.
                if (!target.exists() || computeCrc(target) != libEntry.getCrc()) {
                    copyLibrary(context, zipFile.getInputStream(libEntry), fullLibName);
                }
            }
            // The marker is written last, so it records a version only after all entries were
            // found.
            if (success) {
                FileOutputStream versionOutput = null;
                try {
                    versionOutput = new FileOutputStream(new File(context.getDir("lib", 0), VERSION_FILE));
                    versionOutput.write(RESOURCE_VERSION.getBytes());
                } finally {
                    if (versionOutput != null) {
                        versionOutput.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed copy, makes the result false, which the caller
            // treats as unable to extract.
            Logger.error(e, "Unable to verify libraries", new Object[0]);
            success = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.error(e, "Unable to close zip file", new Object[0]);
                }
            }
        }
        return success;
    }

    private static void copyLibrary(Context context, InputStream libraryStream, String libraryName) throws IOException {
        File output = getLibraryFile(context, libraryName);
        FileOutputStream outputStream = null;
        try {
            output.createNewFile();
            outputStream = new FileOutputStream(output);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = libraryStream.read(buffer);
                // InputStream.read returns -1 at end of stream, which ends the copy.
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                } else {
                    break;
                }
            }
        } finally {
            if (libraryStream != null) {
                libraryStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // Readable and executable by everyone, writable only by the owner.
        output.setReadable(true, false);
        output.setWritable(true, true);
        output.setExecutable(true, false);
    }

    /**
     * CRC-32 over the whole file, in the same form ZipEntry.getCrc reports, so the two compare
     * directly.
     */
    private static long computeCrc(File file) throws IOException {
        CRC32 crc32 = new CRC32();
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            int read = input.read(buffer);
            while (read > 0) {
                crc32.update(buffer, 0, read);
                read = input.read(buffer);
            }
            return crc32.getValue();
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Context.getDir creates the private directory if needed, so every path here resolves inside
     * it.
     */
    private static File getLibraryFile(Context context, String libraryName) {
        return new File(context.getDir("lib", 0), libraryName);
    }
}
