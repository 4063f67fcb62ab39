/*
 * A Dagger members injector that fills ComposeReportFragment's messageRepository field. create
 * wraps a Provider, and each injectMembers call takes a value from that provider and assigns it. A
 * null instance throws NullPointerException. The constructor's assert checks the provider only
 * when assertions are enabled.
 */
package com.norvanor.reports.ui;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

public final class ComposeReportFragmentMembersInjector implements MembersInjector<ComposeReportFragment> {
    private final Provider<SafeValidator> messageRepositoryProvider;

    public static MembersInjector<ComposeReportFragment> create(Provider<SafeValidator> messageRepositoryProvider2) {
        return new ComposeReportFragmentMembersInjector(messageRepositoryProvider2);
    }

    @Override
    public final void injectMembers(ComposeReportFragment instance) {
        if (instance != null) {
            instance.messageRepository = this.messageRepositoryProvider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    private ComposeReportFragmentMembersInjector(Provider<SafeValidator> messageRepositoryProvider2) {
        assert messageRepositoryProvider2 != null;
        this.messageRepositoryProvider = messageRepositoryProvider2;
    }
}
