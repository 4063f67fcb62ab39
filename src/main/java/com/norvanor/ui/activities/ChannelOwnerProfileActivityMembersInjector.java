/*
 * Dagger members injector for ChannelOwnerProfileActivity: injectMembers rejects a null activity,
 * then stores one SafeValidator from the held provider in messageStore.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelOwnerProfileActivityMembersInjector
implements MembersInjector<ChannelOwnerProfileActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelOwnerProfileActivity parent) {
        ChannelOwnerProfileActivity channelOwnerProfileActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelOwnerProfileActivity.messageStore = this.provider.get();
    }

    private ChannelOwnerProfileActivityMembersInjector(Provider<SafeValidator> provider) {
        // The assert runs only when assertions are enabled. Otherwise a null provider is kept here
        // and fails with a NullPointerException at the get call in the first injectMembers.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelOwnerProfileActivity> create(Provider<SafeValidator> provider) {
        return new ChannelOwnerProfileActivityMembersInjector(provider);
    }
}
