/*
 * Dagger members injector for ChatFontSettingsActivity that, once given a non-null activity,
 * stores a SafeValidator from its provider in the validator field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatFontSettingsActivityMembersInjector
implements MembersInjector<ChatFontSettingsActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChatFontSettingsActivity parent) {
        ChatFontSettingsActivity chatFontSettingsActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The activity already exists when members are injected; only this one field is set, and
        // nothing else on the activity is touched.
        chatFontSettingsActivity.validator = this.provider.get();
    }

    private ChatFontSettingsActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChatFontSettingsActivity> create(Provider<SafeValidator> provider) {
        return new ChatFontSettingsActivityMembersInjector(provider);
    }
}
