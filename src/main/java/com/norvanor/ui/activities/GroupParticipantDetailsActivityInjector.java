/*
 * Fills three fields of a GroupParticipantDetailsActivity from three providers: groupMessageStore
 * from the SafeValidator one, groupController from the GroupStore one and imageLoader from the
 * BbmdsModel one. create takes the providers in that same order and hands them to the private
 * constructor, and injectMembers calls get() on each once per target.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupParticipantDetailsActivityInjector
        implements MembersInjector<GroupParticipantDetailsActivity> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<GroupStore> userProvider;
    private final Provider<BbmdsModel> dataProvider;

    /**
     * Each assert is checked only with assertions enabled; a null provider otherwise stays stored
     * until its get() runs.
     */
    private GroupParticipantDetailsActivityInjector(Provider<SafeValidator> messagesProvider,
                                                    Provider<GroupStore> userProvider,
                                                    Provider<BbmdsModel> dataProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert userProvider != null;
        this.userProvider = userProvider;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
    }

    /**
     * Parameter order is SafeValidator, GroupStore, BbmdsModel; two arguments of different types
     * cannot be swapped without a compile error.
     */
    public static MembersInjector<GroupParticipantDetailsActivity> create(
            Provider<SafeValidator> messagesProvider, Provider<GroupStore> userProvider,
            Provider<BbmdsModel> dataProvider) {
        return new GroupParticipantDetailsActivityInjector(messagesProvider,userProvider,dataProvider);
    }

    @Override
    public void injectMembers(GroupParticipantDetailsActivity instance) {
        // A null target throws before any of the three providers is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in order, so if the GroupStore get() throws, groupMessageStore is already
        // assigned and imageLoader is left untouched.
        instance.groupMessageStore = messagesProvider.get();
        instance.groupController = userProvider.get();
        instance.imageLoader = dataProvider.get();
    }
}
