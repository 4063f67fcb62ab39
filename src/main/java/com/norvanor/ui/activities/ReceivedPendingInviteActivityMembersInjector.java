/*
 * Wires four dependencies into a ReceivedPendingInviteActivity: a BbmdsModel, an OptionalValue
 * holding ServiceLayer.BbidCredentials, a TrackerWrapper and a SafeValidator. create and the
 * constructor take the providers in the order account, credentials, tracker, messages, which
 * differs from the field declaration order, so callers follow the parameter order, not the field
 * order. injectMembers reads each provider once per non-null target and writes the results in that
 * same order.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.TrackerWrapper;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.async.OptionalValue;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ReceivedPendingInviteActivityMembersInjector implements MembersInjector<ReceivedPendingInviteActivity> {
    /**
     * Supplies the value stored in the activity's contacts field.
     */
    private final Provider<BbmdsModel> accountProvider;
    /**
     * Supplies the OptionalValue written to the activity's accountProvider field.
     */
    private final Provider<OptionalValue<ServiceLayer.BbidCredentials>> observableProvider;
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<TrackerWrapper> trackerProvider;

    public static MembersInjector<ReceivedPendingInviteActivity> create(Provider<BbmdsModel> accountProvider, Provider<OptionalValue<ServiceLayer.BbidCredentials>> observableProvider, Provider<TrackerWrapper> trackerProvider, Provider<SafeValidator> messagesProvider) {
        return new ReceivedPendingInviteActivityMembersInjector(accountProvider, observableProvider, trackerProvider, messagesProvider);
    }

    private ReceivedPendingInviteActivityMembersInjector(Provider<BbmdsModel> accountProvider, Provider<OptionalValue<ServiceLayer.BbidCredentials>> observableProvider, Provider<TrackerWrapper> trackerProvider, Provider<SafeValidator> messagesProvider) {
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        assert observableProvider != null;
        this.observableProvider = observableProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(ReceivedPendingInviteActivity receivedPendingInviteActivity) {
        if (receivedPendingInviteActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The BbmdsModel lands in the field named contacts; the activity's field names do not
        // follow the provider names.
        receivedPendingInviteActivity.contacts = this.accountProvider.get();
        // credentials receives the OptionalValue wrapper itself, not the ServiceLayer.BbidCredentials inside
        // it.
        receivedPendingInviteActivity.accountProvider = this.observableProvider.get();
        receivedPendingInviteActivity.tracker = this.trackerProvider.get();
        receivedPendingInviteActivity.messageStore = this.messagesProvider.get();
    }
}
