/*
 * Dagger members injector for FeatureCarouselActivity. create captures four providers, and
 * injectMembers copies one value from each into the activity. Note the pairing: carouselProvider
 * supplies a SetupState to presenter, featureProvider a TaskExecutor to handler, and
 * storageProvider a Stopwatch to elapsedTimer.
 */
package com.norvanor.setup;

import dagger.MembersInjector;
import com.norvanor.PreferenceStore;
import com.norvanor.util.Stopwatch;
import com.norvanor.util.TaskExecutor;
import javax.inject.Provider;

public final class FeatureCarouselActivityMembersInjector implements MembersInjector<FeatureCarouselActivity>
{
    private final Provider<PreferenceStore> settingsProvider;
    private final Provider<SetupState> carouselProvider;
    private final Provider<TaskExecutor> featureProvider;
    private final Provider<Stopwatch> storageProvider;

    /**
     * Reachable only through create; the asserts guard against null providers only when assertions
     * are enabled.
     */
    private FeatureCarouselActivityMembersInjector(Provider<PreferenceStore> settingsProvider, Provider<SetupState> carouselProvider, Provider<TaskExecutor> featureProvider, Provider<Stopwatch> storageProvider)
    {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert carouselProvider != null;
        this.carouselProvider = carouselProvider;
        assert featureProvider != null;
        this.featureProvider = featureProvider;
        assert storageProvider != null;
        this.storageProvider = storageProvider;
    }

    public static MembersInjector<FeatureCarouselActivity> create(Provider<PreferenceStore> settingsProvider, Provider<SetupState> carouselProvider, Provider<TaskExecutor> featureProvider, Provider<Stopwatch> storageProvider)
    {
        return new FeatureCarouselActivityMembersInjector(settingsProvider, carouselProvider, featureProvider, storageProvider);
    }

    @Override
    public final void injectMembers(FeatureCarouselActivity instance)
    {
        // A null target is rejected before any provider is read, so a failed injection calls no
        // provider.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.userState = settingsProvider.get();
        instance.presenter = carouselProvider.get();
        instance.handler = featureProvider.get();
        instance.elapsedTimer = storageProvider.get();
    }
}
