/*
 * Injects four dependencies into a CaptureBarcodeActivity: a PinShareHelper into shareHelper, a
 * SafeValidator into messageStore, a BbmdsModel into contactStore and a GroupStore into
 * groupManager. Each value comes from its own provider. The provider names do not match the fields
 * they fill, so follow the types when changing the wiring.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.PinShareHelper;

import javax.inject.Provider;

public final class CaptureBarcodeActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<GroupStore> cameraProvider;
    private final Provider<PinShareHelper> profileProvider;

    @Override
    public final void injectMembers(Object o) {
        // A null argument passes the cast and throws below before any field is set. An argument of
        // the wrong type throws ClassCastException.
        CaptureBarcodeActivity captureBarcodeActivity = (CaptureBarcodeActivity) o;
        if (captureBarcodeActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get() is called once per injection, in this order.
        captureBarcodeActivity.shareHelper = this.profileProvider.get();
        captureBarcodeActivity.messageStore = this.messagesProvider.get();
        captureBarcodeActivity.contactStore = this.accountProvider.get();
        captureBarcodeActivity.groupManager = this.cameraProvider.get();
    }

    private CaptureBarcodeActivityMembersInjector(Provider<PinShareHelper> profileProvider, Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider, Provider<GroupStore> cameraProvider) {
        assert profileProvider != null;
        this.profileProvider = profileProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        assert cameraProvider != null;
        this.cameraProvider = cameraProvider;
    }

    /**
     * The four providers have distinct type arguments, so passing them in the wrong order fails to
     * compile.
     */
    public static MembersInjector<CaptureBarcodeActivity> create(Provider<PinShareHelper> profileProvider, Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider, Provider<GroupStore> cameraProvider) {
        return new CaptureBarcodeActivityMembersInjector(profileProvider, messagesProvider, accountProvider, cameraProvider);
    }
}
