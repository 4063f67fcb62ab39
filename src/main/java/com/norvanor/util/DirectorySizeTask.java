/*
 * Sums, on an AsyncTask background thread, the sizes of the files inside each directory path
 * passed to execute, then hands the total to a SizeCallback. A path that is missing, is not a
 * directory, or cannot be listed adds 0.
 */
package com.norvanor.util;

import android.os.AsyncTask;

import java.io.File;

public final class DirectorySizeTask extends AsyncTask<String, Void, Long> {
    private SizeCallback callback;
    /**
     * doInBackground passes this flag to computeSize. While it is false, files inside
     * subdirectories are not counted.
     */
    private boolean includeSubdirectories = false;

    public interface SizeCallback {
        void onSizeComputed(Long size);
    }

    public DirectorySizeTask(SizeCallback callback) {
        this.callback = callback;
    }

    private long computeSize(String dir, boolean includeSubDirs) {
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File subfile : files) {
            if (subfile.isFile()) {
                size += subfile.length();
            } else if (includeSubDirs) {
                size += computeSize(subfile.getAbsolutePath(), true);
            }
        }
        return size;
    }

    @Override
    protected final Long doInBackground(String... params) {
        long size = 0;
        // Sizes add across paths, so paths holding 10 and 20 bytes of files give 30. A path listed
        // twice is counted twice.
        for (String path : params) {
            size += computeSize(path, this.includeSubdirectories);
        }
        return Long.valueOf(size);
    }

    @Override
    protected final void onPostExecute(Long size) {
        // The callback runs on the main thread after doInBackground returns, and it must be
        // non-null.
        this.callback.onSizeComputed(size);
    }
}
