// Stand-in for Play services' clearcut play logger context (no registry serves it): who logs an event,
// from which log source and at what priority.
package com.elvefen.android.ads.internal;

public final class LogContext {
    public final String packageName;
    public final int versionCode;
    public final int sourceId;
    public final String sourceName;
    public final String accountName;
    public final String loggingId;
    public final boolean anonymous;
    public final int priority;

    public LogContext(String packageName, int versionCode, int sourceId, String sourceName, String accountName,
            String loggingId, boolean anonymous, int priority) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.accountName = accountName;
        this.loggingId = loggingId;
        this.anonymous = anonymous;
        this.priority = priority;
    }
}
