/*
 * Dagger factory that combines two inputs into a MeTabPresenter. get() resolves the Store first,
 * then the DanaWalletConfig, and passes both to the presenter constructor in that order. The store
 * comes from its provider on each call, so presenters share a store only if that provider returns
 * the same object.
 */
package com.norvanor.injection;

import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.state.PickerState;
import com.norvanor.ui.presenter.MeTabPresenter;
import com.norvanor.ui.flux.Store;
import com.norvanor.wallet.DanaWalletConfig;

/**
 * Builds a fresh MeTabPresenter on each get(), with no caching here, from one Store and one
 * DanaWalletConfig.
 */
public final class MeTabPresenterFactory
  implements dagger.internal.Factory<MeTabPresenter>
{
  /**
   * Named containerProvider, but it supplies the Store<PickerState, ViewAction> that becomes the
   * presenter's first argument.
   */
  private final javax.inject.Provider<Store<PickerState, ViewAction>> containerProvider;
  private final UiModule module;
  private final javax.inject.Provider<DanaWalletConfig> walletProvider;
  
  /**
   * Parameters come in the order module, store provider, wallet provider, and create() forwards
   * them in the same order.
   */
  private MeTabPresenterFactory(UiModule paramUiModule, javax.inject.Provider<Store<PickerState, ViewAction>> paramStoreProvider, javax.inject.Provider<DanaWalletConfig> paramWalletProvider)
  {
    assert (paramUiModule != null);
    module = paramUiModule;
    assert (paramStoreProvider != null);
    containerProvider = paramStoreProvider;
    assert (paramWalletProvider != null);
    walletProvider = paramWalletProvider;
  }
  
  public static dagger.internal.Factory<MeTabPresenter> create(UiModule paramUiModule, javax.inject.Provider<Store<PickerState, ViewAction>> paramStoreProvider, javax.inject.Provider<DanaWalletConfig> paramWalletProvider)
  {
    return new MeTabPresenterFactory(paramUiModule, paramStoreProvider, paramWalletProvider);
  }
  
  @Override
  public final MeTabPresenter get()
  {
    Store store = containerProvider.get();
    // Resolved after the store, so if the store provider throws, the wallet provider is never
    // called.
    DanaWalletConfig walletConfig = walletProvider.get();
    return dagger.internal.Preconditions.checkNotNull(new MeTabPresenter(store, walletConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
