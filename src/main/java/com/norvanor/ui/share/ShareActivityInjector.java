/*
 * Dagger members injector that fills a SingleEntryShareActivity's messageStore and utilHelper
 * fields from two providers. It is built through create(), and injectMembers is then called once
 * for each activity instance.
 */
package com.norvanor.ui.share;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.Utils;

public final class ShareActivityInjector implements MembersInjector<SingleEntryShareActivity> {
    private final Provider<SafeValidator> messageManagerProvider;
    private final Provider<Utils> appSettingsProvider;

    @Override
    public final void injectMembers(final SingleEntryShareActivity instance) {
        // Fails with an explicit message instead of failing later at the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each call asks the provider again, so whether activities share an instance depends
            // on how the provider is bound.
            instance.messageStore = messageManagerProvider.get();
            instance.utilHelper = appSettingsProvider.get();
        }
    }

    public static MembersInjector<SingleEntryShareActivity> create(Provider<SafeValidator> messageManagerProvider, Provider<Utils> appSettingsProvider) {
        return new ShareActivityInjector(messageManagerProvider, appSettingsProvider);
    }

    private ShareActivityInjector(Provider<SafeValidator> messageManagerProvider, Provider<Utils> appSettingsProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider is accepted
        // here and fails inside injectMembers.
        assert messageManagerProvider != null;
        this.messageManagerProvider = messageManagerProvider;
        assert appSettingsProvider != null;
        this.appSettingsProvider = appSettingsProvider;
    }
}
