/*
 * Binds StorageConfig to the httpClient field of the TokenSource module, returned as-is on each
 * get().
 */
package com.norvanor.injection;

import com.norvanor.chat.core.StorageConfig;

public final class ForwardingFactory
  implements dagger.internal.Factory<StorageConfig>
{
  private final TokenSource module;
  
  private ForwardingFactory(TokenSource module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<StorageConfig> create(TokenSource module)
  {
    return new ForwardingFactory(module);
  }
  
  @Override
  public final StorageConfig get()
  {
    // The field is read at call time; if it is reassigned, later calls see the new value, and null
    // throws.
    return dagger.internal.Preconditions.checkNotNull(module.httpClient, "Cannot return null from a non-@Nullable @Provides method");
  }
}
