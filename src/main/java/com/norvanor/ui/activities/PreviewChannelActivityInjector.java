package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

/**
 * Dagger members injector for PreviewChannelActivity: bbmdsModel comes from the BbmdsModel
 * provider, messageRepository from the SafeValidator provider.
 */
public final class PreviewChannelActivityInjector
        implements MembersInjector<PreviewChannelActivity> {
    private final Provider<BbmdsModel> dataProvider;
    private final Provider<SafeValidator> messagesProvider;

    private PreviewChannelActivityInjector(Provider<BbmdsModel> dataProvider,
                                           Provider<SafeValidator> messagesProvider) {
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<PreviewChannelActivity> create(
            Provider<BbmdsModel> dataProvider, Provider<SafeValidator> messagesProvider) {
        return new PreviewChannelActivityInjector(dataProvider,messagesProvider);
    }

    @Override
    public void injectMembers(PreviewChannelActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If the first get() throws, messageRepository is not touched; if the second throws,
        // bbmdsModel is already set.
        instance.bbmdsModel = dataProvider.get();
        instance.messageRepository = messagesProvider.get();
    }
}
