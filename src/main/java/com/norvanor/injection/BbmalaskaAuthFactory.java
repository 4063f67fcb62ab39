/*
 * Same shape as BbmChannelsAuthFactory: the first literal is shared, and only the second literal
 * differs.
 */
package com.norvanor.injection;

import com.norvanor.assetssharing.auth.BbidsTokenHolder;
import com.norvanor.assetssharing.auth.TokenHolder;

public final class BbmalaskaAuthFactory
  implements dagger.internal.Factory<TokenHolder>
{
  private final AssetsModule module;
  
  private BbmalaskaAuthFactory(AssetsModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<TokenHolder> create(AssetsModule module)
  {
    return new BbmalaskaAuthFactory(module);
  }
  
  @Override
  public final TokenHolder get()
  {
    // A new holder is built per call; the null check cannot trip on a constructor result.
    return dagger.internal.Preconditions.checkNotNull(new BbidsTokenHolder("BBIDAuthN_1", "urn:bbid:v1:bbmalaska"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
