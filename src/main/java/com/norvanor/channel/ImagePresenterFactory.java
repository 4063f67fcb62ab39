/*
 * Dagger factory that builds a new HttpChannelManager on every get() call from five injected
 * providers. create() hands the providers to the private constructor, which stores them. get()
 * takes one value from each provider and passes them in the manager constructor's order: message
 * bus, remote config, model, tracker, token holder.
 */
package com.norvanor.channel;

import io.reactivex.Flowable;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.auth.TokenHolder;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.nativeservice.ServiceLayerMessage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImagePresenterFactory implements Factory<HttpChannelManager> {
    /**
     * The fields are declared in a different order from the constructor arguments. get() reads
     * each provider by name, so every provider must line up with the matching HttpChannelManager
     * parameter there.
     */
    private final Provider<TokenHolder> assetProvider;
    private final Provider<BbmdsModel> cacheProvider;
    private final Provider<Flowable<ServiceLayerMessage>> busProvider;
    private final Provider<EventTracker> trackerProvider;
    private final Provider<RemoteConfig> settingsProvider;

    @Override
    public final HttpChannelManager get() {
        return new HttpChannelManager(this.busProvider.get(), this.settingsProvider.get(), this.cacheProvider.get(), this.trackerProvider.get(), this.assetProvider.get());
    }

    private ImagePresenterFactory(Provider<Flowable<ServiceLayerMessage>> busProvider, Provider<RemoteConfig> settingsProvider, Provider<BbmdsModel> cacheProvider, Provider<EventTracker> trackerProvider, Provider<TokenHolder> assetProvider) {
        // These null checks are assert statements, so a null provider is rejected only when
        // assertions are enabled; otherwise it fails later, when get() calls it.
        assert busProvider != null;
        this.busProvider = busProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert assetProvider != null;
        this.assetProvider = assetProvider;
    }

    public static Factory<HttpChannelManager> create(Provider<Flowable<ServiceLayerMessage>> busProvider, Provider<RemoteConfig> settingsProvider, Provider<BbmdsModel> cacheProvider, Provider<EventTracker> trackerProvider, Provider<TokenHolder> assetProvider) {
        return new ImagePresenterFactory(busProvider, settingsProvider, cacheProvider, trackerProvider, assetProvider);
    }
}
