package com.elvefen.android.ads.internal;

/**
 * This class provides an interface to the flags framework.
 *
 */
public final class FlagManager {

  // Repository for all flags defined.
  private final FlagRegistry flagRegistry = new FlagRegistry();

  // Holder for the flag provider connection.
  private final FlagHolder flagHolder = new FlagHolder();

  // Singleton instance of the FlagManager.
  private static FlagManager instance;

  private FlagManager() {}

  /**
   * Creates the singleton instance.
   */
  static {
    // Static initialization already runs once per class loader. The lock only guards the write to
    // instance, and the private constructor keeps it the only one.
    final FlagManager object = new FlagManager();
    synchronized (FlagManager.class) {
      instance = object;
    }
  }

}
