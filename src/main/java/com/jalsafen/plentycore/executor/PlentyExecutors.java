/*
 * Holds two process-wide single-thread executors, so event tasks run one at a time in submission
 * order, apart from visit tasks.
 */
package com.jalsafen.plentycore.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlentyExecutors {

      public static final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
      public static final ExecutorService visitExecutor = Executors.newSingleThreadExecutor();
}
