/*
 * Runs Runnables now, posts them, posts them after a delay, or removes them.
 */
package com.norvanor.util;

public interface TaskExecutor {

  void execute(Runnable run);

  void post(Runnable run);

  void postDelayed(Runnable run, long delay);

  void remove(Runnable run);
}
