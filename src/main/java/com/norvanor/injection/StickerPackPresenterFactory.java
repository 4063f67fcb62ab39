/*
 * Assembles a StickerPackPresenter on each get() from three providers: the pack Store, the pack
 * fetcher and Android SharedPreferences. The presenter's constructor takes them in that order,
 * Store first, which matches the category presenter and differs from the details and search
 * presenters. Each call queries all three providers anew, so any sharing between presenters
 * depends on how the providers are scoped.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;

import com.norvanor.store.http.StickerPackFetcher;
import com.norvanor.ui.action.StickerPackAction;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.presenter.StickerPackPresenter;
import com.norvanor.ui.state.StickerPackState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerPackPresenterFactory implements Factory<StickerPackPresenter>
{
    private final Provider<StickerPackFetcher> fetcherProvider;
    /**
     * Supplies the SharedPreferences instance, the only Android framework type these factories
     * pass to anything they build.
     */
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<Store<StickerPackState, StickerPackAction>> loaderProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerPackPresenter get() {
        // Unlike the category presenter, no raw Store cast is applied; the typed Store from
        // loaderProvider is passed directly.
        return Preconditions.checkNotNull(new StickerPackPresenter(this.loaderProvider.get(), this.fetcherProvider.get(), this.preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerPackPresenterFactory(final NetworkModule module, final Provider<Store<StickerPackState, StickerPackAction>> loaderProvider, final Provider<StickerPackFetcher> fetcherProvider, final Provider<SharedPreferences> preferencesProvider) {
        assert module != null;
        this.module = module;
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }
    
    public static Factory<StickerPackPresenter> create(final NetworkModule module, final Provider<Store<StickerPackState, StickerPackAction>> loaderProvider, final Provider<StickerPackFetcher> fetcherProvider, final Provider<SharedPreferences> preferencesProvider) {
        return new StickerPackPresenterFactory(module, loaderProvider, fetcherProvider, preferencesProvider);
    }
}
