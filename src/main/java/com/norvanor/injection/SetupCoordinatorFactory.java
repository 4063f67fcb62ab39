/*
 * Dagger factory for SetupPresenter: each get() fetches an Alaskaki, BbmdsModel, PreferenceStore,
 * EventTracker and AdsModel from five providers and forwards them to
 * AppModule.createSetupCoordinator, so every call yields a new presenter.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.ads.AdsModel;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.setup.SetupPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SetupCoordinatorFactory implements Factory<SetupPresenter> {
    private final AppModule module;
    private final Provider<Alaskaki> alaskakiProvider;
    /**
     * The names differ from the types: dataProvider supplies BbmdsModel, userProvider
     * PreferenceStore, trackersProvider EventTracker and contactsProvider AdsModel.
     */
    private final Provider<BbmdsModel> dataProvider;
    private final Provider<PreferenceStore> userProvider;
    private final Provider<EventTracker> trackersProvider;
    private final Provider<AdsModel> contactsProvider;

    @Override
    public final SetupPresenter get() {
        // Left-to-right evaluation fixes the provider order as alaskaki, data, user, trackers,
        // contacts; a provider that throws leaves the later ones uncalled, and a null presenter
        // becomes NullPointerException.
        return Preconditions.checkNotNull(AppModule.createSetupCoordinator(this.alaskakiProvider.get(), this.dataProvider.get(), this.userProvider.get(), this.trackersProvider.get(), this.contactsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private SetupCoordinatorFactory(AppModule module, Provider<Alaskaki> alaskakiProvider, Provider<BbmdsModel> dataProvider, Provider<PreferenceStore> userProvider, Provider<EventTracker> trackersProvider, Provider<AdsModel> contactsProvider) {
        // Each assert is active only with -ea; otherwise a null provider is accepted here and
        // fails on get().
        assert module != null;
        this.module = module;
        assert alaskakiProvider != null;
        this.alaskakiProvider = alaskakiProvider;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert userProvider != null;
        this.userProvider = userProvider;
        assert trackersProvider != null;
        this.trackersProvider = trackersProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    /**
     * The providers have distinct generic types, so passing them in the wrong order fails to
     * compile.
     */
    public static Factory<SetupPresenter> create(AppModule module, Provider<Alaskaki> alaskakiProvider, Provider<BbmdsModel> dataProvider, Provider<PreferenceStore> userProvider, Provider<EventTracker> trackersProvider, Provider<AdsModel> contactsProvider) {
        return new SetupCoordinatorFactory(module, alaskakiProvider, dataProvider, userProvider, trackersProvider, contactsProvider);
    }
}
