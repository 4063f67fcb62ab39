/*
 * Dagger members injector for BbmService: create keeps six providers, and injectMembers pulls one
 * value from each and writes it into a field of the given service. Nothing is cached here, so each
 * injection asks every provider again, and whether it gets a new or shared object depends on the
 * provider's scope. The target must be non-null.
 */
package com.norvanor;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.diagnostics.NetworkTestManager;
import com.norvanor.group.GroupStore;
import com.norvanor.util.media.PlentyEventHandler;
import com.norvanor.util.message.MediaMessageHandler;
import com.norvanor.util.message.VideoMessageHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BbmService's injected fields, each from its provider at the time of injection.
 */
public final class BbmServiceMembersInjector implements MembersInjector<BbmService> {
    private final Provider<NetworkTestManager> networkTestManagerProvider;
    private final Provider<GroupStore> groupStoreProvider;
    private final Provider<BbmdsModel> bbmdsModelProvider;
    private final Provider<MediaMessageHandler> mediaMessageHandlerProvider;
    private final Provider<VideoMessageHandler> videoMessageHandlerProvider;
    private final Provider<PlentyEventHandler> plentyEventHandlerProvider;

    private BbmServiceMembersInjector(Provider<NetworkTestManager> networkTestManagerProvider, Provider<GroupStore> groupStoreProvider, Provider<BbmdsModel> bbmdsModelProvider, Provider<MediaMessageHandler> mediaMessageHandlerProvider, Provider<VideoMessageHandler> videoMessageHandlerProvider, Provider<PlentyEventHandler> plentyEventHandlerProvider) {
        this.networkTestManagerProvider = networkTestManagerProvider;
        this.groupStoreProvider = groupStoreProvider;
        this.bbmdsModelProvider = bbmdsModelProvider;
        this.mediaMessageHandlerProvider = mediaMessageHandlerProvider;
        this.videoMessageHandlerProvider = videoMessageHandlerProvider;
        this.plentyEventHandlerProvider = plentyEventHandlerProvider;
    }

    /**
     * Static factory. The constructor is private, so this is the only way to get an instance.
     */
    public static MembersInjector<BbmService> create(Provider<NetworkTestManager> networkTestManagerProvider, Provider<GroupStore> groupStoreProvider, Provider<BbmdsModel> bbmdsModelProvider, Provider<MediaMessageHandler> mediaMessageHandlerProvider, Provider<VideoMessageHandler> videoMessageHandlerProvider, Provider<PlentyEventHandler> plentyEventHandlerProvider) {
        return new BbmServiceMembersInjector(networkTestManagerProvider, groupStoreProvider, bbmdsModelProvider, mediaMessageHandlerProvider, videoMessageHandlerProvider, plentyEventHandlerProvider);
    }

    @Override
    public void injectMembers(BbmService instance) {
        // A null target fails at once with a NullPointerException, before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field takes the provider on its line: serviceComponent gets the GroupStore,
        // appSettings the BbmdsModel, receiverListener the VideoMessageHandler, networkListener
        // the MediaMessageHandler and pushListener the PlentyEventHandler. Keep that pairing when
        // editing.
        instance.serviceComponent = groupStoreProvider.get();
        instance.appSettings = bbmdsModelProvider.get();
        instance.receiverListener = videoMessageHandlerProvider.get();
        instance.networkListener = mediaMessageHandlerProvider.get();
        instance.pushListener = plentyEventHandlerProvider.get();
        // networkTestManager is filled last. The order of the get calls is the order in which the
        // providers are asked.
        instance.networkTestManager = networkTestManagerProvider.get();
    }
}
