/*
 * Writes formatted log lines to a set of rotating text files in a chosen directory, can echo them
 * to logcat, and condenses JSON protocol messages into short summaries. The public helpers pick a
 * level and a tag and pass into log(), which filters by the enabled flag and minimum level, builds
 * the text, and hands it to writeLine(). writeLine() does all file work under the class lock,
 * rolls files over by size and opens the current file on demand. All state is static and shared by
 * the whole process; nothing is written until reset() turns logging on, and nothing reaches disk
 * before setDirectory().
 */
package com.norvanor.log;

import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    /**
     * Not thread-safe by itself; it is only used inside writeLine(), under the class lock, and the
     * pattern yields 24 chars with the trailing space.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US);
    /**
     * Starts false, so every call is dropped until reset() sets it.
     */
    private static boolean enabled = false;
    /**
     * Rollover limit, compared with the char count in currentFileSize rather than bytes on disk.
     */
    private static long maxFileSize = 1048576L;
    /**
     * Highest file index kept: with 4 the files are bbmui.txt and bbmui.2.txt to bbmui.4.txt.
     */
    private static int maxFileCount = 4;
    /**
     * INFO drops VERBOSE and DEBUG, so debug() and verbose() calls write nothing by
     * default.
     */
    private static int minLevel = Log.INFO;
    /**
     * When true, log() prefixes the thread name in brackets, adding (UI) for the main looper
     * thread.
     */
    private static boolean includeThreadInfo = false;
    private static boolean alsoLogcat = false;
    /**
     * While null, writeLine() writes nothing to disk, though logcat echo still happens.
     */
    private static String logDir;
    /**
     * Opened in append mode on bbmui.txt and closed only on rollover; used only under the class
     * lock.
     */
    private static BufferedWriter writer;
    /**
     * Checked first in summarize(), so when true jsonSummary has no effect.
     */
    private static boolean compactJson = false;
    private static boolean jsonSummary = false;
    /**
     * Reloaded from the file length whenever the writer is reopened, so an existing file keeps
     * counting toward the limit after the process starts again.
     */
    private static long currentFileSize = 0;

    /**
     * Leaves the directory, writer and size counter untouched, and unlike the field initializers
     * sets jsonSummary to true.
     */
    public static void reset() {
        enabled = true;
        includeThreadInfo = false;
        maxFileSize = 1048576L;
        maxFileCount = 4;
        minLevel = Log.INFO;
        alsoLogcat = false;
        compactJson = false;
        jsonSummary = true;
    }

    public static void setDirectory(String dir) {
        logDir = dir;
        new File(dir).mkdirs();
    }

    public static String getDirectory() {
        return logDir;
    }

    private static void logUi(int level, Throwable throwable, Object message, Object[] args) {
        log(level, throwable, message, args, "com.brarovia.bbm.ui");
    }

    /**
     * With args null the text is never formatted, so % signs in the JSON are written as they are.
     */
    public static void logJson(Object message) {
        log(Log.INFO, null, message, null, "com.brarovia.bbm.ui.json");
    }

    private static void logService(int level, Throwable throwable, Object message, Object[] args) {
        log(level, throwable, message, args, "com.brarovia.bbm.ui.servicelayer");
    }

    /**
     * With both message and throwable null, an empty message line is still written.
     */
    public static void log(int level, Throwable throwable, Object message, Object[] args, String tag) {
        if (enabled && level >= minLevel) {
            StringBuilder b = new StringBuilder();
            if (includeThreadInfo) {
                Thread t = Thread.currentThread();
                b.append('[').append(t.getName());
                if (Looper.getMainLooper().getThread() == t) {
                    b.append("(UI)");
                }
                b.append(']');
            }
            if (message != null) {
                // Formatting applies only when args are present: info("50% done") is written
                // literally, while info("%d%% done", 50) gives "50% done". With args, message must
                // be a String or the cast throws ClassCastException.
                if (args == null || args.length <= 0) {
                    b.append(message == null ? "(null);" : message.toString());
                } else {
                    b.append(String.format(Locale.US, (String) message, args));
                }
            }
            if (throwable != null) {
                // The stack trace starts a new line only when some text precedes it.
                if (b.length() > 0) {
                    b.append("\n");
                }
                b.append(Log.getStackTraceString(throwable));
            }
            writeLine(level, tag, b.toString());
            if (alsoLogcat) {
                Log.println(level, tag, b.toString());
            }
        }
    }

    /**
     * The static synchronized modifier and the inner block both lock Logger.class, so rollover,
     * the shared date format and the writer are used by one thread at a time.
     */
    private static synchronized void writeLine(int level, String tag, String message) {
        String timeStampPrefix;
        String levelName;
        synchronized (Logger.class) {
            try {
                // Size is checked before the new line is added, so a file may pass maxFileSize by
                // one line before the next call rolls it over.
                if (logDir != null) {
                    // Rolls the files over: the oldest is deleted and every other one moves up by one
                    if (currentFileSize > maxFileSize) {
                        if (writer != null) {
                            writer.close();
                            writer = null;
                        }
                        // With maxFileCount 4: bbmui.4.txt is deleted, then 3 becomes 4, 2 becomes
                        // 3 and bbmui.txt becomes bbmui.2.txt.
                        new File(fileName(maxFileCount)).delete();
                        // Going from the highest index down keeps each rename target free; failed
                        // deletes or renames are ignored.
                        for (int ii = maxFileCount - 1; ii > 0; ii--) {
                            new File(fileName(ii)).renameTo(new File(fileName(ii + 1)));
                        }
                    }
                    // Runs on the first write and after each rollover; since bbmui.txt was just
                    // renamed away, the new file starts at length 0.
                    if (writer == null && logDir != null) {
                        String fn = fileName(1);
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fn, true)));
                        currentFileSize = new File(fn).length();
                    }
                    timeStampPrefix = dateFormat.format(new Date());
                    // Any level outside the Log constants is written as BADPRI.
                    switch (level) {
                        case Log.VERBOSE:
                            levelName = "VERBOSE ";
                            break;
                        case Log.DEBUG:
                            levelName = "DEBUG ";
                            break;
                        case Log.INFO:
                            levelName = "INFO  ";
                            break;
                        case Log.WARN:
                            levelName = "WARN  ";
                            break;
                        case Log.ERROR:
                            levelName = "ERROR ";
                            break;
                        case Log.ASSERT:
                            levelName = "ASSERT ";
                            break;
                        default:
                            levelName = "BADPRI ";
                            break;
                    }
                    String idPrefix = String.format(Locale.US, "%d %d ", new Object[]{Integer.valueOf(android.os.Process.myPid()), Integer.valueOf(android.os.Process.myTid())});
                    writer.write(timeStampPrefix);
                    writer.write(idPrefix);
                    writer.write(levelName);
                    writer.write(tag);
                    writer.write(" ");
                    writer.write(message);
                    writer.newLine();
                    writer.flush();
                    // The size is counted in chars, not encoded bytes. Example: a 24-char
                    // timestamp, "INFO  " (6), tag com.brarovia.bbm.ui (14) and a 50-char message add
                    // 96, plus the length of the id prefix.
                    currentFileSize = (((((currentFileSize + ((long) timeStampPrefix.length())) + ((long) idPrefix.length())) + ((long) levelName.length())) + ((long) tag.length())) + ((long) message.length())) + 2;
                }
            } catch (IOException e) {
                // Open or write failures go to logcat only, and the line is lost from the file.
                Log.e("Ln", e.getMessage(), e);
            }
        }
    }

    /**
     * Index 1 is the live file: fileName(1) is <dir>/bbmui.txt, fileName(3) is <dir>/bbmui.3.txt.
     */
    private static String fileName(int i) {
        return logDir + "/bbmui" + (i == 1 ? "" : "." + i) + ".txt";
    }

    public static void logDirection(boolean incoming, String json) {
        if (incoming) {
            logJson("Incoming: " + json);
        } else {
            logJson("Outgoing: " + json);
        }
    }

    /**
     * DEBUG level, so dropped while minLevel is INFO; output reads "<message> in <class name>".
     */
    public static void logMemory(String message, Class<?> clazz) {
        log(Log.DEBUG, null, "%s in %s", new String[]{message, clazz.getName()}, "com.brarovia.bbm.ui.memory");
    }

    /**
     * The message follows the byte count with no separator, so " start" yields "available memory
     * in bytes 5242880 start in <class name>".
     */
    public static void logFreeMemory(Class<?> clazz, String message) {
        log(Log.DEBUG, null, "%s in %s", new String[]{"available memory in bytes " + Runtime.getRuntime().freeMemory() + message, clazz.getName()}, "com.brarovia.bbm.ui.memory");
    }

    public static void logTotalMemory(Class<?> clazz, String message) {
        log(Log.DEBUG, null, "%s in %s", new String[]{"total memory in bytes " + Runtime.getRuntime().totalMemory() + message, clazz.getName()}, "com.brarovia.bbm.ui.memory");
    }

    public static void error(Throwable throwable) {
        logUi(Log.ERROR, throwable, null, null);
    }

    public static void error(Object message, Object... args) {
        logUi(Log.ERROR, null, message, args);
    }

    public static void error(Throwable throwable, Object message, Object... args) {
        logUi(Log.ERROR, throwable, message, args);
    }

    public static void warn(Throwable throwable) {
        logUi(Log.WARN, throwable, null, null);
    }

    public static void warn(Object message, Object... args) {
        logUi(Log.WARN, null, message, args);
    }

    public static void warn(Throwable throwable, Object message, Object... args) {
        logUi(Log.WARN, throwable, message, args);
    }

    public static void info(Throwable throwable) {
        logUi(Log.INFO, throwable, null, null);
    }

    public static void info(Object message, Object... args) {
        logUi(Log.INFO, null, message, args);
    }

    /**
     * Class name and message are joined first, so the joined text becomes the format string when
     * args are given.
     */
    public static void infoWithClass(Object message, Class<?> clazz, Object... args) {
        logUi(Log.INFO, null, clazz.getName() + ": " + message, args);
    }

    public static void info(Throwable throwable, Object message, Object... args) {
        logUi(Log.INFO, throwable, message, args);
    }

    /**
     * A log call whose message the shipped build left out (the ads code keeps the calls); it logs
     * nothing.
     */
    public static void noop() {
    }

    public static void debug(Throwable throwable) {
        logUi(Log.DEBUG, throwable, null, null);
    }

    public static void debug(Object message, Object... args) {
        logUi(Log.DEBUG, null, message, args);
    }

    public static void debugWithClass(Object message, Class<?> clazz, Object... args) {
        logUi(Log.DEBUG, null, clazz.getName() + ": " + message, args);
    }

    public static void noOp() {
    }

    public static void debug(Throwable throwable, Object message, Object... args) {
        logUi(Log.DEBUG, throwable, message, args);
    }

    /**
     * VERBOSE sits below INFO, so this is dropped unless minLevel is lowered.
     */
    public static void verbose(Object message, Object... args) {
        logUi(Log.VERBOSE, null, message, args);
    }

    public static void verbose(Throwable throwable, Object message, Object... args) {
        logUi(Log.VERBOSE, throwable, message, args);
    }

    /**
     * The tag parameter only goes into the text: ("load", "e1") gives "load tag: e1 timestamp:
     * <millis>" under the fixed tag com.norvanor.performance.
     */
    public static void logPerformance(String tag, String eventId) {
        log(Log.VERBOSE, null, "%s tag: %s timestamp: %d", new Object[]{tag, eventId, Long.valueOf(System.currentTimeMillis())}, "com.norvanor.performance");
    }

    public static void logGesture(String message, Class<?> clazz) {
        log(Log.INFO, null, "%s in %s", new String[]{message, clazz.getName()}, "com.brarovia.bbm.ui.gesture");
    }

    public static void logMixpanel(JSONObject mixpanelObject, String distinctId, String mixpanelToken) {
        log(Log.DEBUG, null, "%s Mixpanel report (Distinct id : %s): %s", new String[]{mixpanelToken, distinctId, mixpanelObject.toString()}, "com.brarovia.bbm.ui.mixpanel");
    }

    /**
     * Sends the text to Crashlytics regardless of the enabled and level checks in log(). The class
     * goes through %s, giving "class <name>" rather than the getName() used elsewhere.
     */
    public static void logLifecycle(String timestamp, Class<?> clazz) {
        String time = String.format(Locale.ENGLISH, "%s in %s", new Object[]{timestamp, clazz});
        Crashlytics.log(time);
        log(Log.INFO, null, time, null, "com.brarovia.bbm.ui.lifecycle");
    }

    public static void serviceInfo(Object message, Object... args) {
        logService(Log.INFO, null, message, args);
    }

    public static void serviceVerbose(Object message, Object... args) {
        logService(Log.VERBOSE, null, message, args);
    }

    public static void serviceError(Throwable throwable, Object message, Object... args) {
        logService(Log.ERROR, throwable, message, args);
    }

    /**
     * Uses only the first key. For a list command it walks the inner object, appending id, type
     * and cookie, each uri of elements once the user flag is set, and the array size;
     * {"listElements":{"type":"user","elements":[{"uri":"a"},{"uri":"b"}]}} gives "listElements,
     * type=user, a, b, count=2" when type is visited first. Other keys come back alone.
     */
    private static String summarizeRequest(JSONObject jsonObject) {
        String msg = "";
        try {
            // An object with no keys makes names() return null, and the catch below returns "".
            msg = jsonObject.names().getString(0);
            if (isListCommand(msg)) {
                JSONObject contents = jsonObject.getJSONObject(msg);
                boolean didSummary = false;
                // This check compares the command name case-sensitively, whereas isListCommand()
                // ignores case.
                boolean isUser = msg.equals("requestListElements") && "user".equals(contents.opt("type"));
                for (int j = 0; j < contents.length(); j++) {
                    String name = contents.names().getString(j);
                    if (name.equalsIgnoreCase("id")) {
                        didSummary = true;
                        msg = msg + ", id=" + contents.optString("id", "id");
                    } else if (name.equalsIgnoreCase("type")) {
                        didSummary = true;
                        String type = contents.optString("type", "type");
                        msg = msg + ", type=" + type;
                        if (type.equals("contact") || type.equals("user")) {
                            isUser = true;
                        }
                    } else if (name.equalsIgnoreCase("cookie")) {
                        didSummary = true;
                        msg = msg + ", cookie=" + contents.optString("cookie", "cookie");
                    } else if (name.equalsIgnoreCase("elements")) {
                        didSummary = true;
                        JSONArray jsonArray = contents.optJSONArray("elements");
                        // Uris appear only if the flag is already set when this key is reached, so
                        // the order from names() matters.
                        if (isUser) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                msg = msg + ", " + jsonArray.getJSONObject(i).get("uri");
                            }
                        }
                        msg = msg + ", count=" + jsonArray.length();
                    }
                }
                // Inner keys matching none of the four names, say two of them, give "listAll, 2
                // element(s)".
                if (!didSummary) {
                    msg = msg + ", " + contents.length() + " element(s)";
                }
            }
        } catch (Exception e) {
            error(e);
            msg = "";
        }
        return msg;
    }

    /**
     * compactJson wins over jsonSummary; with both false, list commands use summarizeRequest() and
     * stream messages get id and last, e.g. "stream, id=7, last=true".
     */
    public static String summarize(JSONObject jsonObject) {
        if (compactJson) {
            return jsonObject.toString();
        }
        if (jsonSummary) {
            return summarizeRequest(jsonObject);
        }
        String msg = "";
        try {
            msg = jsonObject.names().getString(0);
            if (isListCommand(msg)) {
                msg = summarizeRequest(jsonObject);
            } else if (msg.equalsIgnoreCase("stream") || msg.equalsIgnoreCase("stream")) {
                JSONObject contents = jsonObject.getJSONObject(msg);
                for (int j = 0; j < contents.length(); j++) {
                    String name = contents.names().getString(j);
                    if (name.equalsIgnoreCase("id")) {
                        msg = msg + ", id=" + contents.optString("id", "id");
                    } else if (name.equalsIgnoreCase("last")) {
                        msg = msg + ", last=" + (contents.optBoolean("last", false) ? "true" : "false");
                    }
                }
            }
        } catch (JSONException e) {
            error(e);
            msg = "";
        }
        return msg;
    }

    /**
     * Case-insensitive match against sixteen list and sparse command names.
     */
    private static boolean isListCommand(String k) {
        return k.equalsIgnoreCase("listAdd") || k.equalsIgnoreCase("listAll") || k.equalsIgnoreCase("listChange") || k.equalsIgnoreCase("listChunk") || k.equalsIgnoreCase("listElements") || k.equalsIgnoreCase("listRemove") || k.equalsIgnoreCase("sparseChange") || k.equalsIgnoreCase("sparseChunk") || k.equalsIgnoreCase("sparseElements") || k.equalsIgnoreCase("requestListAdd") || k.equalsIgnoreCase("requestListAll") || k.equalsIgnoreCase("requestListChange") || k.equalsIgnoreCase("requestListElements") || k.equalsIgnoreCase("requestListMatching") || k.equalsIgnoreCase("requestListRemove") || k.equalsIgnoreCase("requestSparseElements");
    }
}
