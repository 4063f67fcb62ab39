/*
 * Sets the bbmds field of an AssetMediaViewerActivity from a BbmdsModel provider; create wraps the
 * provider and each injectMembers call asks it for a fresh get().
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.chat.BbmdsModel;
import javax.inject.Provider;

public final class AssetMediaViewerActivityInjector
        implements MembersInjector<AssetMediaViewerActivity> {
    private final Provider<BbmdsModel> dataProvider;

    /**
     * The assert is checked only when assertions are enabled; otherwise a null provider is stored
     * and fails at get().
     */
    private AssetMediaViewerActivityInjector(Provider<BbmdsModel> dataProvider) {
        assert dataProvider != null;
        this.dataProvider = dataProvider;
    }

    public static MembersInjector<AssetMediaViewerActivity> create(
            Provider<BbmdsModel> dataProvider) {
        return new AssetMediaViewerActivityInjector(dataProvider);
    }

    @Override
    public void injectMembers(AssetMediaViewerActivity instance) {
        // A null target is rejected before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.bbmds = dataProvider.get();
    }
}
