/*
 * Supplies a SearchResultsChannelsActivity with its two dependencies through injectMembers, using
 * providers fixed at construction time. create takes the SafeValidator provider first and the
 * BbmdsModel provider second, and the constructor asserts both non-null in that order before
 * storing them.
 */
package com.norvanor.ui.activities;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects SafeValidator into messageManager and BbmdsModel into dataManager on
 * SearchResultsChannelsActivity.
 */
public final class SearchResultsChannelsActivityMembersInjector implements MembersInjector<SearchResultsChannelsActivity> {
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SearchResultsChannelsActivity> create(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider) {
        return new SearchResultsChannelsActivityMembersInjector(messagesProvider, accountProvider);
    }

    /**
     * Private, so create is the only way to build one.
     */
    private SearchResultsChannelsActivityMembersInjector(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
    }

    @Override
    public final void injectMembers(SearchResultsChannelsActivity searchResultsChannelsActivity) {
        // Throws before either provider is consulted, so a null target triggers no get() calls.
        if (searchResultsChannelsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The SafeValidator is fetched and assigned before the BbmdsModel.
        searchResultsChannelsActivity.messageManager = this.messagesProvider.get();
        searchResultsChannelsActivity.dataManager = this.accountProvider.get();
    }
}
