/*
 * Fills the presenter and config fields of a StickerDetailsActivityNew from two Dagger providers.
 * create builds the injector, and injectMembers is then called once for each activity instance.
 */
package com.norvanor.stickers.detail;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StickerDetailsActivityNew_MembersInjector implements MembersInjector<StickerDetailsActivityNew> {
    private final Provider<SafeValidator> messageStoreProvider;
    private final Provider<StickerDetailsPresenter> stickerDetailsProvider;

    /**
     * The asserts only run when JVM assertions are enabled. Otherwise a null provider is stored
     * here and fails later, inside injectMembers.
     */
    private StickerDetailsActivityNew_MembersInjector(Provider<StickerDetailsPresenter> stickerDetailsProvider, Provider<SafeValidator> messageStoreProvider) {
        assert stickerDetailsProvider != null;
        this.stickerDetailsProvider = stickerDetailsProvider;
        assert messageStoreProvider != null;
        this.messageStoreProvider = messageStoreProvider;
    }

    @Override
    public final void injectMembers(StickerDetailsActivityNew instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks both providers again through get, so whether two activities share a
        // presenter depends on how the provider is scoped. messageStoreProvider supplies the
        // config field.
        instance.presenter = this.stickerDetailsProvider.get();
        instance.config = this.messageStoreProvider.get();
    }

    public static MembersInjector<StickerDetailsActivityNew> create(Provider<StickerDetailsPresenter> stickerDetailsProvider, Provider<SafeValidator> messageStoreProvider) {
        return new StickerDetailsActivityNew_MembersInjector(stickerDetailsProvider, messageStoreProvider);
    }
}
