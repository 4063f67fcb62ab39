/*
 * Writes ad-related events to an event logger that is created once per process behind a setting,
 * then filtered by a sampler before dispatch. The constructor queues a one-time initialisation
 * task on the host's executor. logEvent waits on the shared ConditionVariable until that task has
 * set the static enabled flag and logger, so construction has to come before any logging. Because
 * this state is static and shared by all instances, only the first task to get the lock reads the
 * setting and builds the logger. nextRandomInt is a separate helper for random ints.
 */
package com.elvefen.android.ads.internal;

import android.os.Build;
import android.os.ConditionVariable;

import com.elvefen.android.gms.ads2.internal.AdSettingsManager;
import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common.api.PendingResults;
import com.elvefen.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class AdShieldEventLogger {
    /**
     * Shared by every instance; stays null when logging is off or building it failed.
     */
    protected static volatile EventLogger eventLogger = null;
    /**
     * Opened once, after adShieldEnabled is set, and never closed, so later block calls return at
     * once.
     */
    private static final ConditionVariable initLock = new ConditionVariable();
    protected static volatile Boolean adShieldEnabled;
    private static volatile Random random;
    private SignalCollectorHost host;

    public AdShieldEventLogger(SignalCollectorHost host) {
        this.host = host;
        host.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Double-checked: the outer test skips the lock once any instance has finished,
                // and the inner test stops a second queued task from repeating the work.
                if (adShieldEnabled == null) {
                    synchronized (initLock) {
                        if (adShieldEnabled == null) {
                            boolean enabled = AdSettingsManager.getConfig().get(AdConfigKeys.ADSHIELD_LOGGING_ENABLED);
                            if (enabled) {
                                try {
                                    eventLogger = new EventLogger(host.getContext(), "ADSHIELD");
                                } catch (Throwable th) {
                                    // A logger that cannot be built turns logging off for the
                                    // whole process instead of failing on each later call.
                                    enabled = false;
                                }
                            }
                            adShieldEnabled = enabled;
                            // Releases every thread waiting in logEvent; it comes after
                            // adShieldEnabled is written so a released thread never reads null.
                            initLock.open();
                        }
                    }
                }
            }
        });
    }

    public final void logEvent(int eventCode, int eventCategory, long timestampMicros) throws IOException {
        // Everything after the wait sits inside a catch for Exception, so a failure in
        // serialising, building or dispatching drops the event without reaching the caller.
        try {
            // Waits until the constructor's task has run; block has no timeout, so if that task
            // never runs this call does not return.
            initLock.block();
            if (adShieldEnabled && eventLogger != null && host.isLoggingReady()) {
                ProtoRecords.Record record = new ProtoRecords.Record();
                record.appId = host.getContext().getPackageName();
                record.timestampMicros = timestampMicros;

                EventLogger logger = eventLogger;
                // The record is serialised here, so changes to record after this line would not
                // reach the event.
                byte[] bytes = ProtoMessage.toByteArray(record);
                EventLogger.LogEventBuilder builder = logger.new LogEventBuilder(bytes, '\0');

                builder.event.eventCategory = eventCategory;
                builder.event.eventCode = eventCode;

                GoogleApiClient apiClient = host.apiClient;
                // A builder may only be logged once
                if (builder.logged) {
                    throw new IllegalStateException("do not reuse LogEventBuilder");
                }
                builder.logged = true;
                LogEventRecord logRecord = new LogEventRecord(new LogContext(logger.packageName, logger.versionCode,
                        builder.sourceId, builder.sourceName, builder.accountName, builder.loggingId,
                        logger.anonymous, builder.priority), builder.event, builder.eventCodes,
                        EventLogger.defaultCodes, EventLogger.defaultTokens, EventLogger.defaultCodes,
                        EventLogger.defaultTokenBytes, builder.includeExperiments);
                LogContext context = logRecord.context;
                // Only events the sampler accepts reach the dispatcher; the rest get an immediate
                // success result and go no further.
                if (logger.sampler.shouldLog(context.sourceName, context.sourceId)) {
                    logger.dispatcher.dispatch(logRecord);
                } else {
                    PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
                }
            }
        } catch (Exception e) {
        }
    }

    public static int nextRandomInt() {
        try {
            // From API 21 this uses ThreadLocalRandom, which needs no shared instance; older
            // releases, and any RuntimeException, fall back to the shared Random.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return ThreadLocalRandom.current().nextInt();
            }
            return getRandom().nextInt();
        } catch (RuntimeException e) {
            return getRandom().nextInt();
        }
    }

    private static Random getRandom() {
        // Lazy double-checked creation; the volatile field makes the fully built Random visible to
        // other threads.
        if (random == null) {
            synchronized (AdShieldEventLogger.class) {
                if (random == null) {
                    random = new Random();
                }
            }
        }
        return random;
    }

}
