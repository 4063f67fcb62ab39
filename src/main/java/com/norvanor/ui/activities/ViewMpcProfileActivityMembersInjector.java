/*
 * Fills ViewMpcProfileActivity.dataStore with a BbmdsModel taken from the provider kept in
 * channelProvider.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.chat.BbmdsModel;

import javax.inject.Provider;

public final class ViewMpcProfileActivityMembersInjector
        implements MembersInjector {
    private final Provider<BbmdsModel> channelProvider;

    @Override
    public final void injectMembers(Object o) {
        // Null passes the cast and is rejected below with a NullPointerException; other types fail
        // at the cast.
        ViewMpcProfileActivity viewMpcProfileActivity = (ViewMpcProfileActivity) o;
        if (viewMpcProfileActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewMpcProfileActivity.dataStore = this.channelProvider.get();
    }

    private ViewMpcProfileActivityMembersInjector(Provider<BbmdsModel> channelProvider) {
        assert channelProvider != null;
        this.channelProvider = channelProvider;
    }

    /**
     * Returns a new injector on every call.
     */
    public static MembersInjector<ViewMpcProfileActivity> create(Provider<BbmdsModel> channelProvider) {
        return new ViewMpcProfileActivityMembersInjector(channelProvider);
    }
}
