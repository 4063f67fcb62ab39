/*
 * Builds a new AdsModel on each get() from a fresh DelegatingConnection plus the alaska and
 * httpClient fields read from the TokenSource module at call time.
 */
package com.norvanor.injection;

import com.norvanor.ads.AdsModel;
import com.norvanor.nativeservice.DelegatingConnection;

public final class ClientManagerFactory
  implements dagger.internal.Factory<AdsModel>
{
  private final TokenSource module;
  
  private ClientManagerFactory(TokenSource module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<AdsModel> create(TokenSource module)
  {
    return new ClientManagerFactory(module);
  }
  
  @Override
  public final AdsModel get()
  {
    // A new connection per call means two AdsModel objects never share a connection created here.
    DelegatingConnection connection = new DelegatingConnection();
    return dagger.internal.Preconditions.checkNotNull(new AdsModel(connection, module.alaska, module.httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
