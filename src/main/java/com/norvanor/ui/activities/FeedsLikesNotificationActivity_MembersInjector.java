/*
 * Dagger members injector for FeedsLikesNotificationActivity that holds one provider. create wraps
 * the provider behind the private constructor, and each injectMembers call checks the target and
 * then assigns the provider's current result to the activity's field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into FeedsLikesNotificationActivity.config.
 */
public final class FeedsLikesNotificationActivity_MembersInjector implements MembersInjector<FeedsLikesNotificationActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<FeedsLikesNotificationActivity> create(Provider<SafeValidator> messagesProvider) {
        return new FeedsLikesNotificationActivity_MembersInjector(messagesProvider);
    }

    private FeedsLikesNotificationActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(FeedsLikesNotificationActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether repeated injections share one SafeValidator depends on how the provider is
        // bound, not on this class.
        instance.config = this.messagesProvider.get();
    }
}
