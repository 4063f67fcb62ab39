/*
 * Dagger members injector for ChannelSettingsActivity: after a null check it assigns the messages
 * field from a SafeValidator provider supplied through create.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelSettingsActivityMembersInjector
implements MembersInjector<ChannelSettingsActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelSettingsActivity parent) {
        ChannelSettingsActivity channelSettingsActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // There is one get call per injection. Whether each activity receives a shared or a fresh
        // SafeValidator depends on how the provider was bound.
        channelSettingsActivity.messages = this.provider.get();
    }

    private ChannelSettingsActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelSettingsActivity> create(Provider<SafeValidator> provider) {
        return new ChannelSettingsActivityMembersInjector(provider);
    }
}
