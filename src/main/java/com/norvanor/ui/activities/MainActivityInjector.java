/*
 * Fills five fields of a MainActivity from five providers: bbmdsModel from BbmdsModel,
 * storeManager from ServicesAssetsLoader, messagesManager from SafeValidator, trackerManager from
 * EventTracker and sessionState from ThresholdCheck. create forwards the providers in that order
 * to the private constructor, which keeps them for the injector's lifetime. Each injectMembers
 * call runs get() on every provider once, in field order, and assigns the results to the given
 * activity.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.store.ServicesAssetsLoader;
import javax.inject.Provider;

public final class MainActivityInjector implements MembersInjector<MainActivity> {
    private final Provider<BbmdsModel> dataProvider;
    private final Provider<ServicesAssetsLoader> storeProvider;
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<EventTracker> trackerProvider;
    private final Provider<ThresholdCheck> appProvider;

    /**
     * Every assert is checked only when assertions are enabled; with them off a null provider is
     * stored and only fails at its get().
     */
    private MainActivityInjector(Provider<BbmdsModel> dataProvider,
                                 Provider<ServicesAssetsLoader> storeProvider,
                                 Provider<SafeValidator> messagesProvider,
                                 Provider<EventTracker> trackerProvider,
                                 Provider<ThresholdCheck> appProvider) {
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    /**
     * Arguments follow the field order above; each provider has a different type, so a misordered
     * call will not compile.
     */
    public static MembersInjector<MainActivity> create(
            Provider<BbmdsModel> dataProvider, Provider<ServicesAssetsLoader> storeProvider,
            Provider<SafeValidator> messagesProvider, Provider<EventTracker> trackerProvider,
            Provider<ThresholdCheck> appProvider) {
        return new MainActivityInjector(dataProvider,storeProvider,messagesProvider,trackerProvider,appProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // A null target throws before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignments run top to bottom: if the SafeValidator get() throws, bbmdsModel and
        // storeManager are already set while messagesManager, trackerManager and sessionState keep
        // their previous values.
        instance.bbmdsModel = dataProvider.get();
        instance.storeManager = storeProvider.get();
        instance.messagesManager = messagesProvider.get();
        instance.trackerManager = trackerProvider.get();
        instance.sessionState = appProvider.get();
    }
}
