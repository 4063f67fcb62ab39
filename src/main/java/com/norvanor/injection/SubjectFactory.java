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
  private final javax.inject.Provider<BbmdsModel> configProvider;
  private final TokenSource module;
  
  /**
   * Null arguments are caught only when assertions are enabled.
   */
  private SubjectFactory(TokenSource paramTokenSource, javax.inject.Provider<BbmdsModel> paramConfigProvider)
  {
    assert (paramTokenSource != null);
    module = paramTokenSource;
    assert (paramConfigProvider != null);
    configProvider = paramConfigProvider;
  }
  
  public static dagger.internal.Factory<io.reactivex.Flowable<MessageEvent>> create(TokenSource paramTokenSource, javax.inject.Provider<BbmdsModel> paramConfigProvider)
  {
    return new SubjectFactory(paramTokenSource, paramConfigProvider);
  }
  
  @Override
  public final io.reactivex.Flowable<MessageEvent> get()
  {
    BbmdsModel localBbmdsModel = configProvider.get();
    return dagger.internal.Preconditions.checkNotNull(TokenSource.fetchToken(localBbmdsModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
