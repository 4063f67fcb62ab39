/*
 * Dagger members injector that stores a SafeValidator from its provider into
 * ChannelStatsActivity.messageService each time injectMembers runs on a non-null activity.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelStatsActivityMembersInjector
implements MembersInjector<ChannelStatsActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelStatsActivity parent) {
        ChannelStatsActivity channelStatsActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelStatsActivity.messageService = this.provider.get();
    }

    private ChannelStatsActivityMembersInjector(Provider<SafeValidator> provider) {
        // A null provider is caught here only when assertions are enabled. With them off, it
        // surfaces as a NullPointerException during injection.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelStatsActivity> create(Provider<SafeValidator> provider) {
        return new ChannelStatsActivityMembersInjector(provider);
    }
}
