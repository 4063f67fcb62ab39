/*
 * Dagger members injector that sets the safeValidator field of a
 * ConversationLargeMessageViewerActivity from a SafeValidator provider. create is the only way to
 * get one, as the constructor is private.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConversationLargeMessageViewerActivityMembersInjector
implements MembersInjector<ConversationLargeMessageViewerActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ConversationLargeMessageViewerActivity parent) {
        ConversationLargeMessageViewerActivity conversationLargeMessageViewerActivity = parent;
        if (parent == null) {
            // Thrown before any provider call, so a null activity never causes a SafeValidator to
            // be requested.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        conversationLargeMessageViewerActivity.safeValidator = this.provider.get();
    }

    private ConversationLargeMessageViewerActivityMembersInjector(Provider<SafeValidator> provider) {
        // With assertions off, a null provider passes here and fails later at get.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ConversationLargeMessageViewerActivity> create(Provider<SafeValidator> provider) {
        return new ConversationLargeMessageViewerActivityMembersInjector(provider);
    }
}
