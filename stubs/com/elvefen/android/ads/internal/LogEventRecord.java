// Stand-in for Play services' clearcut log event parcelable (no registry serves it): one event with its
// context and the experiment data sent along with it.
package com.elvefen.android.ads.internal;

public final class LogEventRecord {
    public final LogContext context;
    public final LogEvent event;
    public final int[] eventCodes;
    public final int[] experimentIds;
    public final String[] experimentTokens;
    public final int[] testCodes;
    public final byte[][] experimentTokenBytes;
    public final boolean includeExperiments;

    public LogEventRecord(LogContext context, LogEvent event, int[] eventCodes, int[] experimentIds,
            String[] experimentTokens, int[] testCodes, byte[][] experimentTokenBytes, boolean includeExperiments) {
        this.context = context;
        this.event = event;
        this.eventCodes = eventCodes;
        this.experimentIds = experimentIds;
        this.experimentTokens = experimentTokens;
        this.testCodes = testCodes;
        this.experimentTokenBytes = experimentTokenBytes;
        this.includeExperiments = includeExperiments;
    }
}
