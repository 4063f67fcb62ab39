/*
 * Dagger members injector that fills six fields of an AppSplashActivity from six providers. create
 * builds the injector once from the providers, and each injectMembers call then pulls one value
 * from every provider and writes it into its field. Provider names do not match the fields they
 * feed: userProvider fills userSettings, settingsProvider fills sessionStore and contactsProvider
 * fills appInitializer. The pairing written out in injectMembers is what decides which value lands
 * where.
 */
package com.norvanor.setup;

import dagger.MembersInjector;
import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.ads.AdsModel;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;
import javax.inject.Provider;

public final class AppSplashActivityMembersInjector implements MembersInjector<AppSplashActivity>
{
    private final Provider<AdsModel> userProvider;
    private final Provider<BbmdsModel> settingsProvider;
    private final Provider<PreferenceStore> contactsProvider;
    private final Provider<EventTracker> trackerProvider;
    private final Provider<Alaskaki> applicationProvider;
    private final Provider<SetupPresenter> presenterProvider;

    /**
     * Private, so instances come only from create. Each assert rejects a null provider only when
     * Java assertions are enabled; otherwise a null is stored and fails later at get().
     */
    private AppSplashActivityMembersInjector(Provider<AdsModel> userProvider, Provider<BbmdsModel> settingsProvider, Provider<PreferenceStore> contactsProvider, Provider<EventTracker> trackerProvider, Provider<Alaskaki> applicationProvider, Provider<SetupPresenter> presenterProvider)
    {
        assert userProvider != null;
        this.userProvider = userProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<AppSplashActivity> create(Provider<AdsModel> userProvider, Provider<BbmdsModel> settingsProvider, Provider<PreferenceStore> contactsProvider, Provider<EventTracker> trackerProvider, Provider<Alaskaki> applicationProvider, Provider<SetupPresenter> presenterProvider)
    {
        return new AppSplashActivityMembersInjector(userProvider, settingsProvider, contactsProvider, trackerProvider, applicationProvider, presenterProvider);
    }

    @Override
    public final void injectMembers(AppSplashActivity instance)
    {
        // A null activity fails with NullPointerException before any provider is called.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called again on every injection; whether it yields a shared or a new object
        // depends on the provider's binding.
        instance.userSettings = userProvider.get();
        instance.sessionStore = settingsProvider.get();
        instance.appInitializer = contactsProvider.get();
        instance.trackerRegistry = trackerProvider.get();
        instance.app = applicationProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
