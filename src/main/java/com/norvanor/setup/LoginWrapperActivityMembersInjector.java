/*
 * Dagger members injector that gives a LoginWrapperActivity its tracker and its authHelper;
 * authHelper comes from a ThresholdCheck provider stored as handlerProvider. create captures both
 * providers, and injectMembers reads one value from each on every call.
 */
package com.norvanor.setup;

import dagger.MembersInjector;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.EventTracker;
import javax.inject.Provider;

public final class LoginWrapperActivityMembersInjector implements MembersInjector<LoginWrapperActivity>
{
    private final Provider<EventTracker> trackerProvider;
    private final Provider<ThresholdCheck> handlerProvider;

    /**
     * Only reachable through create; the null checks run only when Java assertions are enabled.
     */
    private LoginWrapperActivityMembersInjector(Provider<EventTracker> trackerProvider, Provider<ThresholdCheck> handlerProvider)
    {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert handlerProvider != null;
        this.handlerProvider = handlerProvider;
    }

    public static MembersInjector<LoginWrapperActivity> create(Provider<EventTracker> trackerProvider, Provider<ThresholdCheck> handlerProvider)
    {
        return new LoginWrapperActivityMembersInjector(trackerProvider, handlerProvider);
    }

    @Override
    public final void injectMembers(LoginWrapperActivity instance)
    {
        // A null activity throws before either provider is queried.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.tracker = trackerProvider.get();
        instance.authHelper = handlerProvider.get();
    }
}
