/*
 * Dagger factory for ConsumerListener. Each get() resolves a StickerMessageHandler, passes it to
 * the static module method and null-checks the result. Nothing is held here, so any reuse across
 * calls comes from provideStickerSource or the provider.
 */
package com.norvanor.injection;

import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.stickers.StickerMessageHandler;

/**
 * Turns the StickerMessageHandler from stickerProvider into the ConsumerListener via static
 * AlaskakiModule.provideStickerSource; field and method names differ from the types.
 */
public final class StickerStoreFactory
  implements dagger.internal.Factory<ConsumerListener>
{
  private final AlaskakiModule module;
  /**
   * Queried on every call; the module field beside it is only stored.
   */
  private final javax.inject.Provider<StickerMessageHandler> stickerProvider;
  
  private StickerStoreFactory(AlaskakiModule module, javax.inject.Provider<StickerMessageHandler> stickerProvider)
  {
    assert (module != null);
    this.module = module;
    assert (stickerProvider != null);
    this.stickerProvider = stickerProvider;
  }
  
  public static dagger.internal.Factory<ConsumerListener> create(AlaskakiModule module, javax.inject.Provider<StickerMessageHandler> stickerProvider)
  {
    return new StickerStoreFactory(module, stickerProvider);
  }
  
  @Override
  public final ConsumerListener get()
  {
    // Only the method's return value is checked, so a NullPointerException here means
    // provideStickerSource returned null, not that stickerProvider did.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStickerSource(stickerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
