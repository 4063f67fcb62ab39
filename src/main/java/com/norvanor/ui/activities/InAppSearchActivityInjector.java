/*
 * Fills two fields of an InAppSearchActivity: store from a BbmdsModel provider and tracker from an
 * EventTracker provider. create passes both to the private constructor, and injectMembers reads
 * each provider once per target, BbmdsModel first.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;
import javax.inject.Provider;

public final class InAppSearchActivityInjector
        implements MembersInjector<InAppSearchActivity> {
    private final Provider<BbmdsModel> dataProvider;
    private final Provider<EventTracker> trackerProvider;

    /**
     * The asserts only run with assertions enabled, so null providers are otherwise kept until
     * their get() is called.
     */
    private InAppSearchActivityInjector(Provider<BbmdsModel> dataProvider,
                                        Provider<EventTracker> trackerProvider) {
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<InAppSearchActivity> create(
            Provider<BbmdsModel> dataProvider, Provider<EventTracker> trackerProvider) {
        return new InAppSearchActivityInjector(dataProvider,trackerProvider);
    }

    @Override
    public void injectMembers(InAppSearchActivity instance) {
        // A null target throws before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If this get() throws, tracker stays unassigned; if the next one throws, store is already
        // set.
        instance.store = dataProvider.get();
        instance.tracker = trackerProvider.get();
    }
}
