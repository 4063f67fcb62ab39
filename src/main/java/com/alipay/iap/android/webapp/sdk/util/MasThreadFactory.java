/*
 * Creates daemon threads for DanaThreadPool named "H5 MAS executor" plus a counter from 1. They
 * run at priority 2, one step below the background factories' priority of 3.
 */
package com.alipay.iap.android.webapp.sdk.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class MasThreadFactory implements ThreadFactory {
  final DanaThreadPool pool;
  private final AtomicInteger threadCount;

  MasThreadFactory(DanaThreadPool pool) {
    this.pool = pool;
    this.threadCount = new AtomicInteger(1);
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r, "H5 MAS executor" + this.threadCount.getAndIncrement());
    thread.setDaemon(true);
    thread.setPriority(2);
    return thread;
  }
}
