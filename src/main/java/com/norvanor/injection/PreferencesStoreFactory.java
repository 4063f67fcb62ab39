/*
 * Creates a new AutoDownloadPrefs on each get() from the module's app field and the
 * SharedPreferences obtained from preferencesProvider.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;
import com.norvanor.util.autodownload.AutoDownloadPrefs;

public final class PreferencesStoreFactory
  implements dagger.internal.Factory<AutoDownloadPrefs>
{
  private final AlaskakiModule module;
  /**
   * Resolved per call; this factory holds no SharedPreferences itself.
   */
  private final javax.inject.Provider<SharedPreferences> preferencesProvider;
  
  private PreferencesStoreFactory(AlaskakiModule module, javax.inject.Provider<SharedPreferences> preferencesProvider)
  {
    assert (module != null);
    this.module = module;
    assert (preferencesProvider != null);
    this.preferencesProvider = preferencesProvider;
  }
  
  public static dagger.internal.Factory<AutoDownloadPrefs> create(AlaskakiModule module, javax.inject.Provider<SharedPreferences> preferencesProvider)
  {
    return new PreferencesStoreFactory(module, preferencesProvider);
  }
  
  @Override
  public final AutoDownloadPrefs get()
  {
    // The preferences are fetched before module.app is read, and both go to the constructor with
    // app first.
    SharedPreferences preferences = preferencesProvider.get();
    return dagger.internal.Preconditions.checkNotNull(new AutoDownloadPrefs(module.app, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
