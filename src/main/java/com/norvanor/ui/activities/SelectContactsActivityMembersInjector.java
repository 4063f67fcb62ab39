/*
 * Injects a BbmdsModel into the dataManager field and an EventTracker into the eventTracker field
 * of a SelectContactsActivity. create passes the BbmdsModel provider first and the EventTracker
 * provider second to the private constructor, which stores them; injectMembers then reads each
 * once per call in that order.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects BbmdsModel into account and EventTracker into contactTracker on
 * SelectContactsActivity. Unlike most injectors here, it takes no SafeValidator.
 */
public final class SelectContactsActivityMembersInjector implements MembersInjector<SelectContactsActivity> {
    private final Provider<BbmdsModel> accountProvider;
    /**
     * Supplies the value written to the activity's eventTracker field.
     */
    private final Provider<EventTracker> contactTrackerProvider;

    public static MembersInjector<SelectContactsActivity> create(Provider<BbmdsModel> accountProvider, Provider<EventTracker> contactTrackerProvider) {
        return new SelectContactsActivityMembersInjector(accountProvider, contactTrackerProvider);
    }

    private SelectContactsActivityMembersInjector(Provider<BbmdsModel> accountProvider, Provider<EventTracker> contactTrackerProvider) {
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        assert contactTrackerProvider != null;
        this.contactTrackerProvider = contactTrackerProvider;
    }

    @Override
    public final void injectMembers(SelectContactsActivity selectContactsActivity) {
        if (selectContactsActivity == null) {
            // A null activity is refused before either provider runs.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The BbmdsModel is fetched and assigned before the EventTracker.
        selectContactsActivity.dataManager = this.accountProvider.get();
        selectContactsActivity.eventTracker = this.contactTrackerProvider.get();
    }
}
