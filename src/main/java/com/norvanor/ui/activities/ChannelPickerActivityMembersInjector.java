/*
 * Dagger members injector that sets ChannelPickerActivity.messageManager to a SafeValidator from
 * its provider. Instances come only from create, since the constructor is private.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelPickerActivityMembersInjector
implements MembersInjector<ChannelPickerActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelPickerActivity parent) {
        ChannelPickerActivity channelPickerActivity = parent;
        // A null target fails here, before the provider is consulted, so no SafeValidator is
        // requested for it.
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelPickerActivity.messageManager = this.provider.get();
    }

    private ChannelPickerActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelPickerActivity> create(Provider<SafeValidator> provider) {
        return new ChannelPickerActivityMembersInjector(provider);
    }
}
