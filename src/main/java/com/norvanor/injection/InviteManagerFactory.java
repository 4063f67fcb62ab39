/*
 * Dagger factory for InvitesLoader: each get() draws one value from each of four providers and
 * passes them to AppModule.createInviteManager. A null result is rejected, and every call builds a
 * new loader.
 */
package com.norvanor.injection;

import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.ads.AdsModel;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InvitesLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InviteManagerFactory implements Factory<InvitesLoader> {
    private final AppModule module;
    /**
     * The field names do not match their types: dataProvider gives the BbmdsModel,
     * contactsProvider the AdsModel, userProvider the GroupStore and pykProvider the
     * LocalContactEnhancer, and get() passes them in that order.
     */
    private final Provider<BbmdsModel> dataProvider;
    private final Provider<AdsModel> contactsProvider;
    private final Provider<GroupStore> userProvider;
    private final Provider<LocalContactEnhancer> pykProvider;

    @Override
    public final InvitesLoader get() {
        // The providers are called left to right, so if one throws, the ones after it are never
        // called and no loader is built.
        return Preconditions.checkNotNull(AppModule.createInviteManager(this.dataProvider.get(), this.contactsProvider.get(), this.userProvider.get(), this.pykProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private InviteManagerFactory(AppModule module, Provider<BbmdsModel> dataProvider, Provider<AdsModel> contactsProvider, Provider<GroupStore> userProvider, Provider<LocalContactEnhancer> pykProvider) {
        assert module != null;
        this.module = module;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert userProvider != null;
        this.userProvider = userProvider;
        assert pykProvider != null;
        this.pykProvider = pykProvider;
    }

    public static Factory<InvitesLoader> create(AppModule module, Provider<BbmdsModel> dataProvider, Provider<AdsModel> contactsProvider, Provider<GroupStore> userProvider, Provider<LocalContactEnhancer> pykProvider) {
        return new InviteManagerFactory(module, dataProvider, contactsProvider, userProvider, pykProvider);
    }
}
