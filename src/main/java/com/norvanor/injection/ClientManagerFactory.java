package com.norvanor.injection;

import com.norvanor.ads.AdsModel;
import com.norvanor.nativeservice.DelegatingConnection;

/**
 * Each get() builds a new AdsModel over a fresh DelegatingConnection, plus the module's alaska and
 * httpClient fields read at call time.
 */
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
    TokenSource localTokenSource = module;
    DelegatingConnection localDelegatingConnection = new DelegatingConnection();
    return dagger.internal.Preconditions.checkNotNull(new AdsModel(localDelegatingConnection, localTokenSource.alaska, localTokenSource.httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
