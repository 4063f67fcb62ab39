/*
 * Dagger factory that returns a new CategoryPresenter on each get(), built from a model provider
 * and a ChannelRepository provider that are passed to create().
 */
package com.norvanor.e.categories;

import com.norvanor.channel.ChannelRepository;
import com.norvanor.chat.BbmdsModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScaledImageTaskFactory implements Factory<CategoryPresenter> {
    private final Provider<ChannelRepository> loaderProvider;
    private final Provider<BbmdsModel> cacheProvider;

    @Override
    public final CategoryPresenter get() {
        // The presenter takes the model first and the repository second, the reverse of the field
        // order.
        return new CategoryPresenter(this.cacheProvider.get(), this.loaderProvider.get());
    }

    private ScaledImageTaskFactory(Provider<BbmdsModel> cacheProvider, Provider<ChannelRepository> loaderProvider) {
        // These checks use assert, so a null provider is caught only when assertions are enabled.
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
    }

    public static Factory<CategoryPresenter> create(Provider<BbmdsModel> cacheProvider, Provider<ChannelRepository> loaderProvider) {
        return new ScaledImageTaskFactory(cacheProvider, loaderProvider);
    }
}
