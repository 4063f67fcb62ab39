/*
 * Converts media file paths between two forms. The absolute form sits under the app's internal
 * files directory plus the fixed media subpath, and the relative form drops that prefix. Building
 * an absolute path also creates the media directory and its "sent" subdirectory; a failure there
 * is logged, not thrown.
 */
package com.norvanor.util;

import android.content.Context;

import com.norvanor.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for media paths: tries to make absolute and relative paths.
 */
public final class MediaPaths {
    private final static String MEDIA_PATH = "bbmcore/largeMessage/assetLargeMessage";

    /**
     * The path is returned even if creating the directories failed.
     */
    private static String ensureMediaDirectory(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + MEDIA_PATH;

        try {
            // the media directory
            MediaStorage.ensureExists(path, true);
            // its "sent" subdirectory
            MediaStorage.ensureExists(path + File.separator + "sent", true);
        } catch (IOException e) {
            Logger.error(e, "Cannot create BBM media internal directory");
        }

        return path;
    }

    public static String toRelativePath(String absolutePath, Context context) {
        String mediaDir = context.getFilesDir().getAbsolutePath() + File.separator + MEDIA_PATH + File.separator;
        // The prefix ends with a separator, so a path equal to the media directory itself is
        // rejected.
        if (!absolutePath.startsWith(mediaDir)) {
            throw new IllegalArgumentException("Absolute path should be inside BBM internal directory");
        }

        // replace removes every occurrence of the prefix. For example, <files>/<media>/sent/a.jpg
        // becomes sent/a.jpg.
        return absolutePath.replace(mediaDir, "");
    }

    public static String toAbsolutePath(String relativePath, Context context) {
        StringBuilder path = new StringBuilder(ensureMediaDirectory(context));

        // Both "a.jpg" and "/a.jpg" give <media dir>/a.jpg, with exactly one separator.
        if (!relativePath.startsWith(File.separator)) {
            path.append(File.separatorChar);
        }

        path.append(relativePath);

        return path.toString();
    }

}
