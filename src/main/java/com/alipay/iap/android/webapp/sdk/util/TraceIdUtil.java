/*
 * Builds trace ids by joining a fixed 8-character prefix, the current time in milliseconds and a
 * four-digit sequence number.
 */
package com.alipay.iap.android.webapp.sdk.util;

public class TraceIdUtil {

  private static int sequence = 1;
  private static String lastTraceId = "";

  public static String generateTraceId() {
    String ip = "20000000";
    lastTraceId = ip + currentTime() + nextSequenceText();
    return lastTraceId;
  }

  /**
   * Only this step is synchronized, so concurrent callers never share a sequence value. After 9999
   * is handed out, the next call resets the counter to 0001.
   */
  private static synchronized String nextSequenceText() {
    if (sequence == 10000) {
      sequence = 1;
    }
    return String.format("%04d", sequence ++);
  }

  private static long currentTime() {
    return System.currentTimeMillis();
  }

}
