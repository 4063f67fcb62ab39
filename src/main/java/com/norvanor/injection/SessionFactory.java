/*
 * Dagger factory for SuggestionSectionLoader that depends on a LocalContactEnhancer: each get
 * first resolves the enhancer from its Provider, then hands it to the static
 * AppModule.createSuggestionSectionLoader and null-checks the result.
 */
package com.norvanor.injection;

import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.suggestions.SuggestionSectionLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionFactory implements Factory<SuggestionSectionLoader> {
    private final AppModule module;
    private final Provider<LocalContactEnhancer> sessionProvider;

    @Override
    public final SuggestionSectionLoader get() {
        // The provider is asked anew on every get, so whether loaders share one enhancer depends
        // on how that Provider is bound.
        SuggestionSectionLoader suggestionSectionLoader = AppModule.createSuggestionSectionLoader(this.sessionProvider.get());
        return Preconditions.checkNotNull(suggestionSectionLoader, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Both arguments must be non-null; the asserts check them only when assertions are enabled.
     */
    private SessionFactory(AppModule appModule, Provider<LocalContactEnhancer> provider) {
        assert appModule != null;
        this.module = appModule;
        assert provider != null;
        this.sessionProvider = provider;
    }

    public static Factory<SuggestionSectionLoader> create(AppModule appModule, Provider<LocalContactEnhancer> provider) {
        return new SessionFactory(appModule, provider);
    }
}
