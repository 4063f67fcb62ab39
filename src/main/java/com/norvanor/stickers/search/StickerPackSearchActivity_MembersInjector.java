/*
 * Supplies a StickerPackSearchActivity with its search presenter, sticker pack tracker and a
 * Scheduler, each taken from a Dagger provider. create builds the injector and injectMembers
 * assigns the three fields.
 */
package com.norvanor.stickers.search;

import io.reactivex.Scheduler;

import com.norvanor.adapters.trackers.StickerPackTracker;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StickerPackSearchActivity_MembersInjector implements MembersInjector<StickerPackSearchActivity> {
    private final Provider<Scheduler> contextProvider;
    private final Provider<StickerPackSearchPresenter> searchProvider;
    private final Provider<StickerPackTracker> trackerProvider;

    /**
     * The parameter order is presenter, tracker, scheduler, which differs from the field
     * declaration order. The asserts only take effect with JVM assertions enabled.
     */
    private StickerPackSearchActivity_MembersInjector(Provider<StickerPackSearchPresenter> searchProvider, Provider<StickerPackTracker> trackerProvider, Provider<Scheduler> contextProvider) {
        assert searchProvider != null;
        this.searchProvider = searchProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final void injectMembers(StickerPackSearchActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider is asked once per injectMembers call, and the fields are assigned in this
        // fixed order.
        instance.presenter = this.searchProvider.get();
        instance.stickerTracker = this.trackerProvider.get();
        // contextProvider supplies the Scheduler that the activity stores as debounceScheduler.
        instance.debounceScheduler = this.contextProvider.get();
    }

    public static MembersInjector<StickerPackSearchActivity> create(Provider<StickerPackSearchPresenter> searchProvider, Provider<StickerPackTracker> trackerProvider, Provider<Scheduler> contextProvider) {
        return new StickerPackSearchActivity_MembersInjector(searchProvider, trackerProvider, contextProvider);
    }
}
