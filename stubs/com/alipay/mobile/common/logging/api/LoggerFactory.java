// Stand-in for the mobile logging kit's logger factory (no registry serves it): logs to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;

import java.util.Map;

public final class LoggerFactory {
    private static final LogContext logContext = new LogContext();
    private static final MonitorLogger monitorLogger = new MonitorLogger();

    private LoggerFactory() {
    }

    public static LogContext getLogContext() {
        return logContext;
    }

    public static MonitorLogger getMonitorLogger() {
        return monitorLogger;
    }

    public static final class LogContext {
        private String userId;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void notifyClientEvent(String event, Object data) {
            Log.i("LogContext", event + " user=" + userId);
        }
    }

    public static final class MonitorLogger {
        public void performance(PerformanceID id, Performance performance, Map<String, String> extra) {
            Log.i("MonitorLogger", id + " " + performance);
        }
    }
}
