/*
 * Dagger members injector that gives a ChannelReportsActivity its safeValidator field, taken from
 * one Provider<SafeValidator> that is held for the injector's lifetime.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelReportsActivityMembersInjector
implements MembersInjector<ChannelReportsActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelReportsActivity parent) {
        ChannelReportsActivity channelReportsActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelReportsActivity.safeValidator = this.provider.get();
    }

    private ChannelReportsActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    /**
     * Static factory and the only public way to build the injector; every later injectMembers call
     * reads from the provider passed here.
     */
    public static MembersInjector<ChannelReportsActivity> create(Provider<SafeValidator> provider) {
        return new ChannelReportsActivityMembersInjector(provider);
    }
}
