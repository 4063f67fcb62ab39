/*
 * Fills three fields of a NewChannelActivity: messageStore from a SafeValidator provider,
 * categoryBinder from a ChannelCategoryBinder provider and bbmdsModel from a BbmdsModel provider.
 * create forwards them in that order, and injectMembers reads each provider once per target.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.e.categories.ChannelCategoryBinder;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class NewChannelActivityInjector
        implements MembersInjector<NewChannelActivity> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<ChannelCategoryBinder> channelProvider;
    private final Provider<BbmdsModel> dataProvider;

    /**
     * The asserts apply only when assertions are enabled; otherwise a null provider remains until
     * its get() fails.
     */
    private NewChannelActivityInjector(Provider<SafeValidator> messagesProvider,
                                       Provider<ChannelCategoryBinder> channelProvider,
                                       Provider<BbmdsModel> dataProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert channelProvider != null;
        this.channelProvider = channelProvider;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
    }

    public static MembersInjector<NewChannelActivity> create(
            Provider<SafeValidator> messagesProvider,
            Provider<ChannelCategoryBinder> channelProvider, Provider<BbmdsModel> dataProvider) {
        return new NewChannelActivityInjector(messagesProvider,channelProvider,dataProvider);
    }

    @Override
    public void injectMembers(NewChannelActivity instance) {
        // A null target throws before any provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are filled in order, so a failing ChannelCategoryBinder get() leaves messageStore
        // set and bbmdsModel unassigned.
        instance.messageStore = messagesProvider.get();
        instance.categoryBinder = channelProvider.get();
        instance.bbmdsModel = dataProvider.get();
    }
}
