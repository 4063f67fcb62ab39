/*
 * Dagger members injector that fills the chatManager field of a ChannelDetailsActivity with a
 * SafeValidator from its provider. create builds the injector around that provider, and
 * injectMembers does the assignment.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelDetailsActivityMembersInjector
implements MembersInjector<ChannelDetailsActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelDetailsActivity parent) {
        ChannelDetailsActivity channelDetailsActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on every call, so injecting twice stores whatever get
        // returns each time.
        channelDetailsActivity.chatManager = this.provider.get();
    }

    private ChannelDetailsActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelDetailsActivity> create(Provider<SafeValidator> provider) {
        return new ChannelDetailsActivityMembersInjector(provider);
    }
}
