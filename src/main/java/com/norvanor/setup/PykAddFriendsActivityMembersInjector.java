/*
 * Dagger members injector that sets a PykAddFriendsActivity's suggestionLoader from a
 * SuggestionSectionLoader provider held as contactsProvider. create builds it, and each
 * injectMembers call reads the provider once.
 */
package com.norvanor.setup;

import dagger.MembersInjector;
import com.norvanor.suggestions.SuggestionSectionLoader;
import javax.inject.Provider;

public final class PykAddFriendsActivityMembersInjector implements MembersInjector<PykAddFriendsActivity>
{
    private final Provider<SuggestionSectionLoader> contactsProvider;

    /**
     * The assert takes effect only with assertions enabled.
     */
    private PykAddFriendsActivityMembersInjector(Provider<SuggestionSectionLoader> contactsProvider)
    {
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<PykAddFriendsActivity> create(Provider<SuggestionSectionLoader> contactsProvider)
    {
        return new PykAddFriendsActivityMembersInjector(contactsProvider);
    }

    @Override
    public final void injectMembers(PykAddFriendsActivity instance)
    {
        // Null targets are rejected with NullPointerException before the provider is read.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.suggestionLoader = contactsProvider.get();
    }
}
