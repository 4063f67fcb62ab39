/*
 * Dagger factory that builds a new StickerMessageHandler on each get call, taking a store and a
 * tracker from the two providers at that moment rather than when the factory is created.
 */
package com.norvanor.stickers;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StickerMessageHandlerFactory
    implements Factory<StickerMessageHandler> {
  private final Provider<BbmdsModel> storeProvider;
  private final Provider<EventTracker> trackerProvider;

  @Override
  public final StickerMessageHandler get() {
    return new StickerMessageHandler(storeProvider.get(), trackerProvider.get());
  }

  /**
   * Private so that instances come only from create, and the asserts reject null providers only
   * when Java assertions are enabled.
   */
  private StickerMessageHandlerFactory(Provider<BbmdsModel> storeProvider, Provider<EventTracker> trackerProvider) {
    assert (storeProvider != null);
    this.storeProvider = storeProvider;
    assert (trackerProvider != null);
    this.trackerProvider = trackerProvider;
  }

  public static Factory<StickerMessageHandler> create(Provider<BbmdsModel> storeProvider, Provider<EventTracker> trackerProvider) {
    return new StickerMessageHandlerFactory(storeProvider, trackerProvider);
  }
}
