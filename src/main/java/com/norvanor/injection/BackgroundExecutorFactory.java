/*
 * Adapts the static background-executor method to Dagger's Factory interface. DaggerAppComponent
 * wraps it in DoubleCheck, so that method's result is cached once per component.
 */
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
  
  private BackgroundExecutorFactory(AlaskakiModule paramAlaskakiModule)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
  }
  
  public static dagger.internal.Factory<Executor> create(AlaskakiModule paramAlaskakiModule)
  {
    return new BackgroundExecutorFactory(paramAlaskakiModule);
  }
  
  @Override
  public final Executor get()
  {
    // A null from the module method becomes a NullPointerException here rather than a null
    // Executor.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideBackgroundExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
