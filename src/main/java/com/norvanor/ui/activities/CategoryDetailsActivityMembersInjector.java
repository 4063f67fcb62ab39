/*
 * Injects a CategoryDetailsActivity with an EventTracker into eventTracker and a BbmdsModel into
 * dataStore. Each value is read from its own provider on every injectMembers call. create takes
 * the tracker provider first and returns a MembersInjector typed for that activity.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import javax.inject.Provider;

public final class CategoryDetailsActivityMembersInjector
        implements MembersInjector {
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<EventTracker> adapterProvider;

    @Override
    public final void injectMembers(Object o) {
        // Null passes the cast and triggers the NullPointerException. An object of another class
        // fails at the cast, before either field is set.
        CategoryDetailsActivity categoryDetailsActivity = (CategoryDetailsActivity) o;
        if (categoryDetailsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        categoryDetailsActivity.eventTracker = this.adapterProvider.get();
        categoryDetailsActivity.dataStore = this.accountProvider.get();
    }

    private CategoryDetailsActivityMembersInjector(Provider<EventTracker> adapterProvider, Provider<BbmdsModel> accountProvider) {
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
    }

    public static MembersInjector<CategoryDetailsActivity> create(Provider<EventTracker> adapterProvider, Provider<BbmdsModel> accountProvider) {
        return new CategoryDetailsActivityMembersInjector(adapterProvider, accountProvider);
    }
}
