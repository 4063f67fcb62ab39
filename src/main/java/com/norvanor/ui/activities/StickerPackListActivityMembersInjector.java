/*
 * Injects five dependencies into a StickerPackListActivity: a PaymentController into
 * mPaymentController, a StickerPackTracker into trackerAdapter, an EventTracker into bbmTracker, a
 * RemoteConfig into remoteConfig and a SafeValidator into messageManager. create and the private
 * constructor take the providers in exactly that order, which differs from the field declaration
 * order. injectMembers writes the fields in that order too, calling each provider once per
 * non-null target.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerPackTracker;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.store.PaymentController;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StickerPackListActivityMembersInjector implements MembersInjector<StickerPackListActivity> {
    private final Provider<EventTracker> trackerProvider;
    private final Provider<SafeValidator> messagesProvider;
    /**
     * Supplies the RemoteConfig written to the activity's remoteConfig field.
     */
    private final Provider<RemoteConfig> stickerProvider;
    private final Provider<PaymentController> storeProvider;
    /**
     * Supplies the StickerPackTracker written to trackerAdapter.
     */
    private final Provider<StickerPackTracker> statsTrackerProvider;

    public static MembersInjector<StickerPackListActivity> create(Provider<PaymentController> storeProvider, Provider<StickerPackTracker> statsTrackerProvider, Provider<EventTracker> trackerProvider, Provider<RemoteConfig> stickerProvider, Provider<SafeValidator> messagesProvider) {
        return new StickerPackListActivityMembersInjector(storeProvider, statsTrackerProvider, trackerProvider, stickerProvider, messagesProvider);
    }

    private StickerPackListActivityMembersInjector(Provider<PaymentController> storeProvider, Provider<StickerPackTracker> statsTrackerProvider, Provider<EventTracker> trackerProvider, Provider<RemoteConfig> stickerProvider, Provider<SafeValidator> messagesProvider) {
        // These asserts take effect only with assertions enabled; otherwise a null provider is
        // stored and throws at its get() during injection.
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert statsTrackerProvider != null;
        this.statsTrackerProvider = statsTrackerProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert stickerProvider != null;
        this.stickerProvider = stickerProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(StickerPackListActivity stickerPackListActivity) {
        if (stickerPackListActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignments run in parameter order, so a failing get() leaves every later field unset.
        stickerPackListActivity.mPaymentController = this.storeProvider.get();
        stickerPackListActivity.trackerAdapter = this.statsTrackerProvider.get();
        stickerPackListActivity.bbmTracker = this.trackerProvider.get();
        stickerPackListActivity.remoteConfig = this.stickerProvider.get();
        stickerPackListActivity.messageManager = this.messagesProvider.get();
    }
}
