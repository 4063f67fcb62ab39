/*
 * Accumulating wall-clock stopwatch whose state is public.
 */
package com.norvanor.util;

public final class Stopwatch {

  public long accumulated;
  public long startedAt;
  public boolean running;

  public final void reset() {
    startedAt = 0;
    accumulated = 0;
    running = false;
  }

  public final long elapsedMillis() {
    if (startedAt == 0) {
      return accumulated;
    } else {
      // Time since startedAt plus earlier totals: accumulated 500 and 200 ms since the start gives
      // 700.
      return System.currentTimeMillis() - startedAt + accumulated;
    }
  }

  public final void start() {
    if (!running) {
      running = true;
      startedAt = System.currentTimeMillis();
    }
  }
}
