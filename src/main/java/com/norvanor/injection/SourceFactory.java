/*
 * Dagger factory that satisfies a ChannelCategoryBinder request with the CategoryPresenter from
 * its Provider, so the binder is whatever object the presenter binding yields.
 */
package com.norvanor.injection;

import com.norvanor.e.categories.CategoryPresenter;
import com.norvanor.e.categories.ChannelCategoryBinder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SourceFactory implements Factory<ChannelCategoryBinder> {
    private final Provider<CategoryPresenter> sourceProvider;

    @Override
    public final ChannelCategoryBinder get() {
        // Resolved on every get with no caching here; this factory holds no AppModule at all.
        CategoryPresenter categoryPresenter = this.sourceProvider.get();
        return Preconditions.checkNotNull(categoryPresenter, "Cannot return null from a non-@Nullable @Provides method");
    }

    private SourceFactory(Provider<CategoryPresenter> provider) {
        assert provider != null;
        this.sourceProvider = provider;
    }

    public static Factory<ChannelCategoryBinder> create(Provider<CategoryPresenter> provider) {
        return new SourceFactory(provider);
    }
}
