/*
 * Makes a new GroupStore on each get() from a fresh DelegatingConnection and the module's
 * httpClient. Unlike the AdsModel and BbmdsModel factories, it does not pass the alaska field.
 */
package com.norvanor.injection;

import com.norvanor.nativeservice.DelegatingConnection;
import com.norvanor.group.GroupStore;

public final class GroupStoreFactory
  implements dagger.internal.Factory<GroupStore>
{
  private final TokenSource module;
  
  private GroupStoreFactory(TokenSource paramTokenSource)
  {
    assert (paramTokenSource != null);
    module = paramTokenSource;
  }
  
  public static dagger.internal.Factory<GroupStore> create(TokenSource paramTokenSource)
  {
    return new GroupStoreFactory(paramTokenSource);
  }
  
  @Override
  public final GroupStore get()
  {
    // The connection is created per call and handed only to this GroupStore.
    DelegatingConnection connection = new DelegatingConnection();
    return dagger.internal.Preconditions.checkNotNull(new GroupStore(connection, module.httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
