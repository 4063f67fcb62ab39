package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages2.MessageEvent;

/**
 * Gets a BbmdsModel from its provider on every call and passes it to the static
 * TokenSource.provideMessageEvents.
 */
public final class SubjectFactory
  implements dagger.internal.Factory<b.b.i_2<MessageEvent>>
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
  
  public static dagger.internal.Factory<b.b.i_2<MessageEvent>> create(TokenSource paramTokenSource, javax.inject.Provider<BbmdsModel> paramConfigProvider)
  {
    return new SubjectFactory(paramTokenSource, paramConfigProvider);
  }
  
  @Override
  public final b.b.i_2<MessageEvent> get()
  {
    BbmdsModel localBbmdsModel = configProvider.get();
    return dagger.internal.Preconditions.checkNotNull(TokenSource.provideMessageEvents(localBbmdsModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
