// Stand-in for Play services' ClearcutLogger (no registry serves it): builds log events for one log
// source. This device has no clearcut service and no sampling config, so every event is kept and the
// dispatcher holds the records in memory; nothing is sent.
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class EventLogger {
    public static final int[] defaultCodes = new int[0];
    public static final String[] defaultTokens = new String[0];
    public static final byte[][] defaultTokenBytes = new byte[0][];

    public final String packageName;
    public final int versionCode;
    public final String logSourceName;
    public final boolean anonymous;
    public final Sampler sampler = new Sampler();
    public final Dispatcher dispatcher = new Dispatcher();

    public EventLogger(Context context, String logSourceName) {
        this.packageName = context.getPackageName();
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package logs with version 0.
        }
        this.versionCode = version;
        this.logSourceName = logSourceName;
        this.anonymous = false;
    }

    /** Decides whether an event of a log source is logged; with no sampling config every one is. */
    public static final class Sampler {
        public boolean shouldLog(String sourceName, int sourceId) {
            return true;
        }
    }

    /** Takes finished records; they wait here since no clearcut service takes them. */
    public static final class Dispatcher {
        private final List<LogEventRecord> pending = new ArrayList<>();

        public synchronized void dispatch(LogEventRecord record) {
            pending.add(record);
        }

        public synchronized List<LogEventRecord> getPending() {
            return new ArrayList<>(pending);
        }
    }

    /** One event being built; it may be logged once. */
    public final class LogEventBuilder {
        public final LogEvent event = new LogEvent();
        public boolean logged;
        public int sourceId = -1;
        public String sourceName = logSourceName;
        public String accountName;
        public String loggingId;
        public int priority;
        public int[] eventCodes;
        public boolean includeExperiments = true;

        /** The char is the SDK's tag for this constructor; it carries no value. */
        public LogEventBuilder(byte[] payload, char tag) {
            event.payload = payload;
        }
    }
}
