/*
 * Dagger members injector that fills a WelcomeFeatureCarouselActivity's carousel presenter and
 * handler fields from two providers, calling each provider on every injection.
 */
package com.norvanor.setup;

import javax.inject.Provider;

import dagger.MembersInjector;
import com.norvanor.util.TaskExecutor;

public final class WelcomeFeatureCarouselActivityInjector implements MembersInjector<WelcomeFeatureCarouselActivity> {
    private final Provider<FeatureCarouselState> presenterProvider;
    private final Provider<TaskExecutor> helperProvider;

    @Override
    public final void injectMembers(WelcomeFeatureCarouselActivity instance) {
        // A null target is rejected with an explicit exception before either provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.carouselPresenter = this.presenterProvider.get();
        instance.handler = this.helperProvider.get();
    }

    private WelcomeFeatureCarouselActivityInjector(Provider<FeatureCarouselState> presenterProvider,
            Provider<TaskExecutor> helperProvider) {
        // These asserts run only with Java assertions enabled. Otherwise a null provider is
        // accepted here and throws when injectMembers calls it.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert helperProvider != null;
        this.helperProvider = helperProvider;
    }

    public static MembersInjector<WelcomeFeatureCarouselActivity> create(Provider<FeatureCarouselState> presenterProvider,
            Provider<TaskExecutor> helperProvider) {
        return new WelcomeFeatureCarouselActivityInjector(presenterProvider, helperProvider);
    }
}
