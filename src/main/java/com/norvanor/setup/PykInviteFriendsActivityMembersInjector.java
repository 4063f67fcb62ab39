/*
 * Dagger members injector for PykInviteFriendsActivity. create captures an EmptyTrackerTwo
 * provider and a SuggestionSectionLoader provider, and injectMembers writes their values to
 * trackerAdapter and inviteManager. As in the add-friends injector, the loader provider is named
 * contactsProvider.
 */
package com.norvanor.setup;

import dagger.MembersInjector;
import com.norvanor.adapters.trackers.EmptyTrackerTwo;
import com.norvanor.suggestions.SuggestionSectionLoader;
import javax.inject.Provider;

public final class PykInviteFriendsActivityMembersInjector implements MembersInjector<PykInviteFriendsActivity>
{
    private final Provider<EmptyTrackerTwo> trackerProvider;
    private final Provider<SuggestionSectionLoader> contactsProvider;

    /**
     * Private constructor reached only via create; the assert checks run only when assertions are
     * enabled.
     */
    private PykInviteFriendsActivityMembersInjector(Provider<EmptyTrackerTwo> trackerProvider, Provider<SuggestionSectionLoader> contactsProvider)
    {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<PykInviteFriendsActivity> create(Provider<EmptyTrackerTwo> trackerProvider, Provider<SuggestionSectionLoader> contactsProvider)
    {
        return new PykInviteFriendsActivityMembersInjector(trackerProvider, contactsProvider);
    }

    @Override
    public final void injectMembers(PykInviteFriendsActivity instance)
    {
        // Throws before any provider is read when the activity is null, so neither field is
        // touched.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.trackerAdapter = trackerProvider.get();
        instance.inviteManager = contactsProvider.get();
    }
}
