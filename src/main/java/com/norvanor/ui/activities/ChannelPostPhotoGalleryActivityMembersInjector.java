/*
 * Dagger members injector that wires the messageService field of a ChannelPostPhotoGalleryActivity
 * to a SafeValidator. create wraps a provider, and injectMembers checks for a null activity and
 * then assigns the value the provider returns.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChannelPostPhotoGalleryActivityMembersInjector
implements MembersInjector<ChannelPostPhotoGalleryActivity> {
    private final Provider<SafeValidator> provider;

    @Override
    public final void injectMembers(ChannelPostPhotoGalleryActivity parent) {
        ChannelPostPhotoGalleryActivity channelPostPhotoGalleryActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The value comes from the SafeValidator provider; messageService is simply the field this
        // activity holds it in.
        channelPostPhotoGalleryActivity.messageService = this.provider.get();
    }

    private ChannelPostPhotoGalleryActivityMembersInjector(Provider<SafeValidator> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ChannelPostPhotoGalleryActivity> create(Provider<SafeValidator> provider) {
        return new ChannelPostPhotoGalleryActivityMembersInjector(provider);
    }
}
