// Stand-in for the DANA payment kit's thread pools, built from the kit's thread factories.
package com.alipay.iap.android.webapp.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DanaThreadPool {
    final ExecutorService io = Executors.newCachedThreadPool(new BackgroundThreadFactory(this));
    final ExecutorService daemon = Executors.newCachedThreadPool(new DaemonThreadFactory(this));
    final ExecutorService daemonBackground = Executors.newSingleThreadExecutor(new DaemonBackgroundThreadFactory(this));
    final ExecutorService mas = Executors.newSingleThreadExecutor(new MasThreadFactory(this));
}
