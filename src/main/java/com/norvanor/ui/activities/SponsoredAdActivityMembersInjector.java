/*
 * Provides a SponsoredAdActivity with a SafeValidator in its safeValidator field, taken on each
 * injectMembers call from the provider passed to create.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SponsoredAdActivityMembersInjector implements MembersInjector<SponsoredAdActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SponsoredAdActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SponsoredAdActivityMembersInjector(messagesProvider);
    }

    private SponsoredAdActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Checked only with assertions enabled; a null provider otherwise fails at the first
        // get().
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SponsoredAdActivity sponsoredAdActivity) {
        if (sponsoredAdActivity == null) {
            // Rejects null before any provider lookup.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Re-injection replaces the value.
        sponsoredAdActivity.safeValidator = this.messagesProvider.get();
    }
}
