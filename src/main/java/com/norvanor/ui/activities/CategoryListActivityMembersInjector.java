/*
 * Gives a CategoryListActivity an EventTracker in eventTracker and a BbmdsModel in repository.
 * Despite their names, adapterProvider supplies the tracker and accountProvider supplies the
 * model.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import javax.inject.Provider;

public final class CategoryListActivityMembersInjector
        implements MembersInjector {
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<EventTracker> adapterProvider;

    @Override
    public final void injectMembers(Object o) {
        // The cast runs before the null check. Null reaches the NullPointerException and a wrong
        // type throws ClassCastException; in both cases nothing is assigned.
        CategoryListActivity categoryListActivity = (CategoryListActivity) o;
        if (categoryListActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        categoryListActivity.eventTracker = this.adapterProvider.get();
        categoryListActivity.repository = this.accountProvider.get();
    }

    private CategoryListActivityMembersInjector(Provider<EventTracker> adapterProvider, Provider<BbmdsModel> accountProvider) {
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
    }

    /**
     * The arguments go tracker provider first, then model provider; because the generic types
     * differ, swapping them is a compile error.
     */
    public static MembersInjector<CategoryListActivity> create(Provider<EventTracker> adapterProvider, Provider<BbmdsModel> accountProvider) {
        return new CategoryListActivityMembersInjector(adapterProvider, accountProvider);
    }
}
