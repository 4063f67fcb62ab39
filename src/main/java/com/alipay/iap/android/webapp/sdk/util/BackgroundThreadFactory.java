/*
 * Creates the worker threads for the owning DanaThreadPool, naming each one "H5 background
 * executor" followed by a counter that starts at 1. Daemon status and priority are not set here,
 * so each thread takes them from the thread that creates it.
 */
package com.alipay.iap.android.webapp.sdk.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class BackgroundThreadFactory implements ThreadFactory {
  final DanaThreadPool pool;
  private final AtomicInteger threadCount;

  BackgroundThreadFactory(DanaThreadPool pool) {
    this.pool = pool;
    this.threadCount = new AtomicInteger(1);
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r, "H5 background executor" + this.threadCount.getAndIncrement());
    return thread;
  }
}
