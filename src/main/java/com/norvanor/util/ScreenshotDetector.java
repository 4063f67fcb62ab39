/*
 * Tells registered listeners when a file is created in the Pictures or DCIM Screenshots
 * directories. A single static instance owns two FileObservers. register starts them, and
 * unregister, once no listeners remain, schedules them to stop three seconds later through
 * stopRunnable. Events arrive on the observer's thread and are reposted to the application's main
 * looper before listeners are called.
 */
package com.norvanor.util;

import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;

import com.norvanor.Alaskaki;

public final class ScreenshotDetector {

  private static final String picturesScreenshotsPath = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots/";
  private static final String dcimScreenshotsPath = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DCIM).getPath() + "/Screenshots/";

  private static ScreenshotDetector instance = null;

  private final WeakHashSet<ScreenshotListener> listeners = new WeakHashSet<ScreenshotListener>();

  private boolean watching;

  /**
   * new Handler() binds to the looper of the thread that creates the instance, which must have
   * one; stopRunnable runs there.
   */
  private final Handler handler = new Handler();
  private final Runnable stopRunnable = new Runnable() {
    @Override
    public final void run() {
      // watching is checked again here, so a register() within the 3000 ms delay keeps the
      // observers running; clearing instance makes the next register build fresh observers.
      if (!watching) {
        picturesObserver.stopWatching();
        dcimObserver.stopWatching();
        ScreenshotDetector.instance = null;
      }
    }
  };


  public interface ScreenshotListener {

    void onScreenshotTaken();
  }

  public static void register(ScreenshotListener listener) {
    if (instance == null) {
      instance = new ScreenshotDetector();
    }

    instance.watching = true;
    instance.picturesObserver.startWatching();
    instance.dcimObserver.startWatching();
    instance.listeners.add(listener);
  }

  public static void unregister(ScreenshotListener listener) {
    if (instance != null) {
      instance.listeners.remove(listener);

      if (instance.listeners.items.keySet().size() == 0) {
        instance.handler.postDelayed(instance.stopRunnable, 3000);
        instance.watching = false;
      }
    }
  }

  ScreenshotObserver picturesObserver = new ScreenshotObserver(picturesScreenshotsPath);
  ScreenshotObserver dcimObserver = new ScreenshotObserver(dcimScreenshotsPath);

  private final class ScreenshotObserver extends FileObserver {

    public ScreenshotObserver(String path) {
      super(path, FileObserver.CREATE);
    }

    @Override
    public final void onEvent(final int event, final String path) {
      if (event == FileObserver.CREATE) {
        final Handler handler = new Handler(Alaskaki.getInstance().getApplicationContext()
            .getMainLooper());

        handler.post(new Runnable() {
          @Override
          public final void run() {
            for (final ScreenshotListener listener : listeners) {
              listener.onScreenshotTaken();
            }
          }
        });
      }
    }
  }
}
