package com.norvanor.injection;

import java.util.concurrent.Executor;

/**
 * The Executor comes from static AlaskakiModule.provideBackgroundExecutor, called on each get()
 * without any dependency.
 */
public final class BackgroundExecutorFactory
  implements dagger.internal.Factory<Executor>
{
  private final AlaskakiModule module;
  
  private BackgroundExecutorFactory(AlaskakiModule paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<Executor> create(AlaskakiModule paramAppModule2)
  {
    return new BackgroundExecutorFactory(paramAppModule2);
  }
  
  @Override
  public final Executor get()
  {
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideBackgroundExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
