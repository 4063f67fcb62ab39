/*
 * Dagger factory for a Flowable<MessageEvent>, the same type that ObservableFactory's provider
 * supplies. Data flows from the BbmdsModel provider through TokenSource.fetchToken to the null
 * check.
 */
package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages2.MessageEvent;

/**
 * Gets a BbmdsModel from its provider on every call and passes it to the static
 * TokenSource.fetchToken.
 */
public final class SubjectFactory
  implements dagger.internal.Factory<io.reactivex.Flowable<MessageEvent>>
{
  /**
   * Named configProvider, but it yields the BbmdsModel handed to fetchToken.
   */
  private final javax.inject.Provider<BbmdsModel> configProvider;
  private final TokenSource module;
  
  private SubjectFactory(TokenSource module, javax.inject.Provider<BbmdsModel> configProvider)
  {
    assert (module != null);
    this.module = module;
    assert (configProvider != null);
    this.configProvider = configProvider;
  }
  
  public static dagger.internal.Factory<io.reactivex.Flowable<MessageEvent>> create(TokenSource module, javax.inject.Provider<BbmdsModel> configProvider)
  {
    return new SubjectFactory(module, configProvider);
  }
  
  @Override
  public final io.reactivex.Flowable<MessageEvent> get()
  {
    // fetchToken is static and takes only the model; the module instance stored here is not
    // passed.
    return dagger.internal.Preconditions.checkNotNull(TokenSource.fetchToken(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
