package com.norvanor.bali.ui.channels;

import com.norvanor.messages.store.SafeValidator;

/**
 * Sets ChannelsMainActivity.messageManager, which is why that field is not private. The provider
 * is asked once per injection.
 */
public final class ChannelsMainActivityMembersInjector implements a.a_2 {
    private final javax.a.a_2<SafeValidator> messageManagerProvider;

    private ChannelsMainActivityMembersInjector(javax.a.a_2<SafeValidator> safeValidatorProvider) {
        assert safeValidatorProvider != null;
        this.messageManagerProvider = safeValidatorProvider;
    }

    @Override
    public final void a(Object o) {
        ChannelsMainActivity instance = (ChannelsMainActivity) o;
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageManager = this.messageManagerProvider.a();
    }

    public static a.a_2<ChannelsMainActivity> create(javax.a.a_2<SafeValidator> safeValidatorProvider) {
        return new ChannelsMainActivityMembersInjector(safeValidatorProvider);
    }
}
