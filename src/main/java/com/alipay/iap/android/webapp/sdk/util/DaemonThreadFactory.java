/*
 * Creates daemon threads at priority 3, below the default of 5, for DanaThreadPool. The names
 * share the "H5 background executor" prefix, followed by a counter starting at 1.
 */
package com.alipay.iap.android.webapp.sdk.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class DaemonThreadFactory implements ThreadFactory {
  final DanaThreadPool pool;
  private final AtomicInteger threadCount;

  DaemonThreadFactory(DanaThreadPool pool) {
    this.pool = pool;
    this.threadCount = new AtomicInteger(1);
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r, "H5 background executor" + this.threadCount.getAndIncrement());
    thread.setDaemon(true);
    thread.setPriority(3);
    return thread;
  }
}
