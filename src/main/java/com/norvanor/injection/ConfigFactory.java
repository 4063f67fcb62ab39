/*
 * Same construction as ClientManagerFactory but yields a BbmdsModel: a fresh DelegatingConnection
 * plus module.alaska and module.httpClient, read when get() runs.
 */
package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.nativeservice.DelegatingConnection;

public final class ConfigFactory
  implements dagger.internal.Factory<BbmdsModel>
{
  private final TokenSource module;
  
  private ConfigFactory(TokenSource module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<BbmdsModel> create(TokenSource module)
  {
    return new ConfigFactory(module);
  }
  
  @Override
  public final BbmdsModel get()
  {
    DelegatingConnection connection = new DelegatingConnection();
    // Constructor results are never null, so the check only enforces the declared contract.
    return dagger.internal.Preconditions.checkNotNull(new BbmdsModel(connection, module.alaska, module.httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
