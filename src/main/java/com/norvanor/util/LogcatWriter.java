package com.norvanor.util;

import android.util.Log;

import com.norvanor.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Logcat writer.<br>
 * Logs will be saved in the logger's directory.<br>
 * Rolls over when exceed 1M, keeps 4 files max.
 */
public final class LogcatWriter {

    /**
     * Static, so startLogcat starts only one reader while that thread is alive.
     */
    private static Thread logcatThread;

    // Logcat file size (threshold for rollover)
    private final static long ROLLOVER_SIZE = 1048576L; // 1M;
    // Logcat log file
    private static final String LOG_FILE_NAME = "bbm_logcat";
    private static final String LOG_FILE_TYPE = ".txt";
    // Logcat writer, created in the logcat thread
    private static BufferedWriter logWriter;
    // Logcat output size in the logcat file
    private static long bytesWritten = 0;

    /**
     * Starts the logcat logging in its own thread.
     */
    public static void startLogcat() {

        final Process process;
        try {
            if (logcatThread != null && logcatThread.isAlive()) {
                Logger.debug("logcat thread already running in " + logcatThread); // Print debug message to device log
            } else {
                Logger.debug("about to start: logcat -v threadtime"); // Print debug message to device log
                Log.d("com.brarovia.bbm.ui", "about to start: logcat -v threadtime"); // Print the message in THIS log ;)
                // Without -d, logcat keeps streaming, and the reader thread blocks in readLine
                // until the process ends.
                process = Runtime.getRuntime().exec("logcat -v threadtime");
                final BufferedReader logcat = new BufferedReader(new InputStreamReader(process.getInputStream()));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream in = process.getErrorStream();
                            byte ignored[] = new byte[8192];
                            while (in.read(ignored) >= 0) {
                                // ignore responses from logcat
                            }
                        } catch (IOException e) {
                            // Not really a big deal if we fail
                        }
                    }

                }).start();

                logcatThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String line;
                            while ((line = logcat.readLine()) != null) {
                                // Rollover: .4 is deleted, .3 moves to .4, .2 to .3, and the
                                // current file to .2. A new current file is then opened, so at
                                // most four files exist.
                                if (bytesWritten > ROLLOVER_SIZE) { // rollover
                                    if (logWriter != null) {
                                        logWriter.close();
                                        logWriter = null;
                                    }
                                    new File(getLogFilePath(4)).delete();
                                    for (int i = 3; i > 0; i--) {
                                        new File(getLogFilePath(i)).renameTo(new File(getLogFilePath(i + 1)));
                                    }
                                }
                                // Append mode, with bytesWritten seeded from the existing length,
                                // so a restart continues counting toward the 1,048,576-byte
                                // threshold.
                                if (logWriter == null && Logger.getDirectory() != null) {
                                    String logPath = getLogFilePath(1);
                                    logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true)));
                                    bytesWritten = new File(logPath).length();
                                }
                                if (logWriter == null) {
                                    continue;
                                }

                                logWriter.write(line);
                                logWriter.write("\n");
                                logWriter.flush();
                                // line.length() counts UTF-16 chars, not encoded bytes, so
                                // non-ASCII text makes the file somewhat larger than the count.
                                bytesWritten += line.length() + 1;
                            }
                        } catch (IOException e) {
                            Logger.info(e, "IO exception trying to capture logcat logs.");
                        } finally {
                            StreamUtils.closeQuietly(logWriter);
                            logWriter = null;
                            StreamUtils.closeQuietly(logcat);
                        }
                    }
                });

                logcatThread.setName("BBM_Logcat_" + logcatThread.getId());
                logcatThread.start();
                Logger.debug("logcat thread is running: " + logcatThread); // Print debug message to device log
                Log.d("com.brarovia.bbm.ui", "logcat thread is running: " + logcatThread); // Print the message in THIS log ;)
            }
        } catch (IOException e) {
            Logger.info(e, "IO exception trying to start logcat.");
        }
    }

    /**
     * Returns full path for log file with specified <code>logFileIndex</code>.<br>
     * File will be located in the logger's directory.
     */
    private static String getLogFilePath(int logFileIndex) {
        // Index 1 has no suffix. Example: index 3 gives <dir>/bbm_logcat.3.txt.
        String suffix;
        if (logFileIndex == 1) {
            suffix = "";
        } else {
            suffix = "." + logFileIndex;
        }

        return Logger.getDirectory() + "/" + LOG_FILE_NAME + suffix + LOG_FILE_TYPE;
    }
}
