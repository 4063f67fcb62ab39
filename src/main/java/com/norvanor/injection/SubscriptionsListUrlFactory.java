/*
 * Dagger factory whose get() returns the string from the static NetworkModule.serverAddress,
 * called with a fixed default address, and throws NullPointerException when that call returns
 * null.
 */
package com.norvanor.injection;

public final class SubscriptionsListUrlFactory
  implements dagger.internal.Factory<String>
{
  private final NetworkModule module;
  
  private SubscriptionsListUrlFactory(NetworkModule paramNetworkModule)
  {
    // The null check runs only with assertions enabled; without them a null module is stored.
    assert (paramNetworkModule != null);
    module = paramNetworkModule;
  }
  
  public static dagger.internal.Factory<String> create(NetworkModule paramNetworkModule)
  {
    return new SubscriptionsListUrlFactory(paramNetworkModule);
  }
  
  @Override
  public final String get()
  {
    // The fixed endpoint, unless the norvanor.server setting names another server.
    return dagger.internal.Preconditions.checkNotNull(NetworkModule.serverAddress("https://api.subscriptions.example/api/v1/subscriptions"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
