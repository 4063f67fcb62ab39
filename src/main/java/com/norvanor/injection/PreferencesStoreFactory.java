package com.norvanor.injection;

import android.content.SharedPreferences;
import com.norvanor.util.autodownload.AutoDownloadPrefs;

/**
 * Each get() builds a new AutoDownloadPrefs from the module's app field and the SharedPreferences
 * the provider returns at that moment.
 */
public final class PreferencesStoreFactory
  implements dagger.internal.Factory<AutoDownloadPrefs>
{
  private final AlaskakiModule module;
  private final javax.inject.Provider<SharedPreferences> preferencesProvider;
  
  /**
   * Null arguments are caught only with assertions enabled; otherwise a null preferences provider
   * fails at get().
   */
  private PreferencesStoreFactory(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<SharedPreferences> paramPreferencesProvider)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
    assert (paramPreferencesProvider != null);
    preferencesProvider = paramPreferencesProvider;
  }
  
  public static dagger.internal.Factory<AutoDownloadPrefs> create(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<SharedPreferences> paramPreferencesProvider)
  {
    return new PreferencesStoreFactory(paramAlaskakiModule, paramPreferencesProvider);
  }
  
  @Override
  public final AutoDownloadPrefs get()
  {
    AlaskakiModule localAppModule2 = module;
    SharedPreferences localSharedPreferences = preferencesProvider.get();
    return dagger.internal.Preconditions.checkNotNull(new AutoDownloadPrefs(localAppModule2.app, localSharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
