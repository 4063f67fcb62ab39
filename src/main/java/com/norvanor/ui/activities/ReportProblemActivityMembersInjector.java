/*
 * Stores a SafeValidator from the provider given to create into the messageStore field of each
 * ReportProblemActivity passed to injectMembers.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ReportProblemActivityMembersInjector implements MembersInjector<ReportProblemActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<ReportProblemActivity> create(Provider<SafeValidator> messagesProvider) {
        return new ReportProblemActivityMembersInjector(messagesProvider);
    }

    private ReportProblemActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Checked only when the runtime enables assertions; a null provider otherwise passes and
        // throws later at get().
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(ReportProblemActivity reportProblemActivity) {
        if (reportProblemActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider anew, so repeated injection replaces the earlier value.
        reportProblemActivity.messageStore = this.messagesProvider.get();
    }
}
