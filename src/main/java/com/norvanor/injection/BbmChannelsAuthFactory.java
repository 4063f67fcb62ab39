/*
 * Supplies a TokenHolder by building a new BbidsTokenHolder from two fixed string literals on each
 * get(), so successive calls return distinct objects.
 */
package com.norvanor.injection;

import com.norvanor.assetssharing.auth.BbidsTokenHolder;
import com.norvanor.assetssharing.auth.TokenHolder;

public final class BbmChannelsAuthFactory
  implements dagger.internal.Factory<TokenHolder>
{
  private final AssetsModule module;
  
  private BbmChannelsAuthFactory(AssetsModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<TokenHolder> create(AssetsModule module)
  {
    return new BbmChannelsAuthFactory(module);
  }
  
  @Override
  public final TokenHolder get()
  {
    // A constructor result is never null in Java, so this check cannot fail.
    return dagger.internal.Preconditions.checkNotNull(new BbidsTokenHolder("BBIDAuthN_1", "urn:bbid:v1:bbmchannels-alaska"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
