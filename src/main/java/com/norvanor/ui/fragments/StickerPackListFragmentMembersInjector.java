/*
 * Dagger members injector for StickerPackListFragment. createInjector stores providers for the
 * tracker, the presenter and the data model. injectMembers rejects a null fragment, then sets the
 * tracker, loader and dataManager fields from each provider's get(), in that order.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.StickerPackTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.presenter.StickerPackPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StickerPackListFragmentMembersInjector
implements MembersInjector<StickerPackListFragment> {
    private final Provider<StickerPackTracker> trackerProvider;
    private final Provider<StickerPackPresenter> loaderProvider;
    private final Provider<BbmdsModel> dataManagerProvider;

    /**
     * The asserts take effect only with Java assertions enabled, so a null provider may otherwise
     * go unnoticed until injectMembers calls it.
     */
    private StickerPackListFragmentMembersInjector(Provider<StickerPackTracker> trackerProvider, Provider<StickerPackPresenter> loaderProvider, Provider<BbmdsModel> dataManagerProvider) {
        assert (trackerProvider != null);
        this.trackerProvider = trackerProvider;
        assert (loaderProvider != null);
        this.loaderProvider = loaderProvider;
        assert (dataManagerProvider != null);
        this.dataManagerProvider = dataManagerProvider;
    }

    /**
     * The arguments go tracker, presenter, data model; their distinct types keep a swapped order
     * from compiling.
     */
    public static MembersInjector<StickerPackListFragment> createInjector(Provider<StickerPackTracker> trackerProvider, Provider<StickerPackPresenter> loaderProvider, Provider<BbmdsModel> dataManagerProvider) {
        return new StickerPackListFragmentMembersInjector(trackerProvider, loaderProvider, dataManagerProvider);
    }

    @Override
    public final void injectMembers(StickerPackListFragment stickerPackListFragment) {
        if (stickerPackListFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        stickerPackListFragment.tracker = this.trackerProvider.get();
        // The loader has to be set here because StickerPackListFragment.onCreate uses it right
        // after injection to store the fragment's weak reference.
        stickerPackListFragment.loader = this.loaderProvider.get();
        stickerPackListFragment.dataManager = this.dataManagerProvider.get();
    }
}
