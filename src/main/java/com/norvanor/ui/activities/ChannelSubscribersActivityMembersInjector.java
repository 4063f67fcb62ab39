/*
 * Dagger members injector for ChannelSubscribersActivity that sets its validator field from a
 * SafeValidator provider. The private constructor leaves create as the only way to build one, and
 * each injectMembers call takes one value from the provider.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelSubscribersActivityMembersInjector
implements MembersInjector<ChannelSubscribersActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelSubscribersActivity parent) {
        ChannelSubscribersActivity channelSubscribersActivity = parent;
        if (parent == null) {
            // Thrown before the provider is touched, so a null activity leaves the provider unused
            // for this call.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelSubscribersActivity.validator = this.provider.get();
    }

    private ChannelSubscribersActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelSubscribersActivity> create(Provider<SafeValidator> provider) {
        return new ChannelSubscribersActivityMembersInjector(provider);
    }
}
