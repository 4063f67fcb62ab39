package com.norvanor.injection;

public final class SubscriptionsUrlFactory2
  implements dagger.internal.Factory<String>
{
  private final NetworkModule module;
  
  private SubscriptionsUrlFactory2(NetworkModule paramNetworkModule)
  {
    assert (paramNetworkModule != null);
    module = paramNetworkModule;
  }
  
  public static dagger.internal.Factory<String> create(NetworkModule paramNetworkModule)
  {
    return new SubscriptionsUrlFactory2(paramNetworkModule);
  }
  
  @Override
  public final String get()
  {
    // Every call returns the same constant endpoint, so changing it means editing this literal,
    // not the module.
    return dagger.internal.Preconditions.checkNotNull("https://api.subscriptions.example/api/v1/subscriptions", "Cannot return null from a non-@Nullable @Provides method");
  }
}
