/*
 * Sets the messagesHelper field of a NotificationSettingsActivity from a SafeValidator provider;
 * create wraps that provider and injectMembers calls its get() once for each activity passed in.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class NotificationSettingsActivityInjector
        implements MembersInjector<NotificationSettingsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Checked only with assertions enabled; a null provider otherwise reaches injectMembers and
     * fails at get().
     */
    private NotificationSettingsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<NotificationSettingsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new NotificationSettingsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(NotificationSettingsActivity instance) {
        // A null target is refused before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messagesHelper = messagesProvider.get();
    }
}
