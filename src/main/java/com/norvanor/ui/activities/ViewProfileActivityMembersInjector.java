/*
 * Sets ViewProfileActivity.pinShareHelper to the PinShareHelper returned by profileProvider, once
 * per injectMembers call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.util.PinShareHelper;

import javax.inject.Provider;

public final class ViewProfileActivityMembersInjector implements MembersInjector {
    private final Provider<PinShareHelper> profileProvider;

    @Override
    public final void injectMembers(Object o) {
        // Casting precedes the null check. A null target gets the NullPointerException with its
        // message, while a wrong type gets ClassCastException.
        ViewProfileActivity viewProfileActivity = (ViewProfileActivity) o;
        if (viewProfileActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewProfileActivity.pinShareHelper = this.profileProvider.get();
    }

    private ViewProfileActivityMembersInjector(Provider<PinShareHelper> profileProvider) {
        // Checked only when assertions are enabled.
        assert profileProvider != null;
        this.profileProvider = profileProvider;
    }

    /**
     * The only way to build the injector, since the constructor is private.
     */
    public static MembersInjector<ViewProfileActivity> create(Provider<PinShareHelper> profileProvider) {
        return new ViewProfileActivityMembersInjector(profileProvider);
    }
}
