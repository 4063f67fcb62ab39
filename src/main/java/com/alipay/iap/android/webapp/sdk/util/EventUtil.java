/*
 * Sends analytics events through the mobile logging API. There are fixed-seed behaviour events for
 * deep links, account clearing and balance queries, and a URL performance record built from an
 * HTTP request and response pair. A client-launch notification is throttled to at most one per 30
 * minutes by a timestamp held in static state.
 */
package com.alipay.iap.android.webapp.sdk.util;

import com.alipay.iap.android.webapp.sdk.facade.LoggerFacade;
import com.alipay.iap.android.webapp.sdk.network.toolbox.HttpRequest;
import com.alipay.iap.android.webapp.sdk.network.toolbox.HttpResponse;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;

public class EventUtil {

  /**
   * Time in milliseconds of the last launch notification that was allowed. It starts at 0, so the
   * first check in a process always passes.
   */
  private static long lastLaunchTime = 0;

  public static void logDeepLink(String deepLinkUrl, boolean result) {
    Behavor behavor = new Behavor();
    behavor.addExtParam("result", result ? "true": "false");
    behavor.addExtParam("URL", deepLinkUrl);
    behavor.setSeedID("deep_link");
    LoggerFacade.logBehavior(null, behavor);
  }

  public static void logClearAccount() {
    Behavor behavor = new Behavor();
    behavor.addExtParam("result", "true");
    behavor.setSeedID("clear_account_info");
    LoggerFacade.logBehavior(null, behavor);
  }

  public static void logQueryBalance(String resultCode) {
    Behavor behavor = new Behavor();
    behavor.addExtParam("resultCode", resultCode);
    behavor.setSeedID("query_balance");
    LoggerFacade.logBehavior(null, behavor);
  }

  /**
   * Reports one HTTP call as a performance record. A fresh trace id comes from TraceIdUtil and the
   * user id comes from the cookie. Any exception is logged as a warning and swallowed, so logging
   * never fails the caller.
   */
  public static void logUrlPerformance(long start, long end, HttpRequest request, HttpResponse response) {
    long duration = end - start;
    try {
      Performance performance = new Performance();
      performance.addExtParam("userId", Util.getUserId());
      performance.addExtParam("traceId",  TraceIdUtil.generateTraceId());
      performance.addExtParam("start", String.valueOf(start));
      performance.addExtParam("duration", String.valueOf(duration));
      performance.addExtParam("end", String.valueOf(end));
      performance.addExtParam("offline", "0");
      performance.setSubType("URL_PERFORMANCE");

      // The request size is the body length in characters plus the length of the headers' string
      // form. It is only an estimate, and it is skipped unless the request, its body and its
      // headers are all non-null.
      if (request != null && request.body != null && request.headers != null) {
        performance.addExtParam("requestSize", String.valueOf(request.body.length() + request.headers.toString().length()));
      }

      if (request != null && request.url != null) {
        performance.addExtParam("url", request.url);
      }

      // The response size counts data bytes plus the headers' string length. It needs data and
      // headers to be non-null, while the status is recorded whenever a response exists.
      if (response != null && response.data != null && response.headers != null) {
        performance.addExtParam("responseSize", String.valueOf(response.data.length + response.headers.toString().length()));
      }

      if (response != null) {
        performance.addExtParam("status", response.statusCode + "");
      }

      // Sets the user id on the shared log context before the record is emitted, so the record is
      // tagged with the current cookie user.
      LoggerFactory.getLogContext().setUserId(Util.getUserId());
      LoggerFactory.getMonitorLogger().performance(PerformanceID.MONITORPOINT_PERFORMANCE, performance, null);
    } catch (Exception e) {
      DanaLog.w("EventUtil", e.getMessage());
    }
  }

  public static void notifyClientLaunch() {
    if (shouldNotifyClientLaunch()) {
      LoggerFactory.getLogContext().notifyClientEvent("ClientEvent_ClientLaunch", null);
    }
  }

  /**
   * The timestamp moves forward only when the check passes, so the window counts from the last
   * allowed launch. For example, calls at t=0, 10 min and 31 min return true, false, true. The
   * check is not synchronized.
   */
  public static boolean shouldNotifyClientLaunch() {
    long now = System.currentTimeMillis();

    // more than 30 minutes
    boolean should = now - lastLaunchTime > 30 * 60 * 1000;
    if (should) {
      lastLaunchTime = now;
      return true;
    } else {
      return false;
    }
  }

}
