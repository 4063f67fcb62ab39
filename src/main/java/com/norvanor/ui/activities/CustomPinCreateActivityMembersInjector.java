/*
 * Dagger members injector for CustomPinCreateActivity, built from two providers: one for the
 * BbmdsModel and one for an OptionalValue of ServiceLayer.BbidCredentials. create forwards both to
 * the private constructor, and injectMembers assigns one value from each after a null check.
 */
package com.norvanor.ui.activities;

import com.norvanor.async.OptionalValue;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.nativeservice.ServiceLayer;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the account model (pinManager) and phoneNumberHolder. phoneNumberHolder receives the OptionalValue wrapper
 * itself, taken from its provider when injectMembers runs.
 */
public final class CustomPinCreateActivityMembersInjector
implements MembersInjector<CustomPinCreateActivity> {
    private final Provider<BbmdsModel> accountProvider;
    /**
     * Supplies the OptionalValue wrapper as a whole; this injector never looks inside it.
     */
    private final Provider<OptionalValue<ServiceLayer.BbidCredentials>> pinProvider;

    @Override
    public final void injectMembers(CustomPinCreateActivity parent) {
        CustomPinCreateActivity customPinCreateActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        customPinCreateActivity.pinManager = this.accountProvider.get();
        // The two assignments run in order, so if the account provider throws, phoneNumberHolder
        // is left unset.
        customPinCreateActivity.phoneNumberHolder = this.pinProvider.get();
    }

    private CustomPinCreateActivityMembersInjector(Provider<BbmdsModel> accountProvider, Provider<OptionalValue<ServiceLayer.BbidCredentials>> pinProvider) {
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        // Each provider is asserted separately, and only when assertions are enabled.
        assert pinProvider != null;
        this.pinProvider = pinProvider;
    }

    public static MembersInjector<CustomPinCreateActivity> create(Provider<BbmdsModel> accountProvider, Provider<OptionalValue<ServiceLayer.BbidCredentials>> pinProvider) {
        return new CustomPinCreateActivityMembersInjector(accountProvider, pinProvider);
    }
}
