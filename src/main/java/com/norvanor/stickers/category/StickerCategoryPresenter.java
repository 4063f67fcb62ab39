/*
 * Presenter that connects the category fragment, a flux Store and the fetcher. It subscribes to
 * the store through a DistinctListener and passes each new model to the fragment while the
 * fragment is still alive. When the status is Load, it dispatches Loading and starts a page
 * request on the fetcher's executor. Results come back through onResult and onError, which
 * dispatch Loaded or Error for the reducer.
 */
package com.norvanor.stickers.category;

import com.norvanor.store.http.ResultCallback;
import com.norvanor.ui.flux.DistinctListener;
import com.norvanor.ui.flux.Listener;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.flux.Store;

import java.lang.ref.WeakReference;

public final class StickerCategoryPresenter
    implements ResultCallback, Listener {
  /**
   * For the DistinctListener, decides which state changes reach onChanged by comparing only the
   * load status of two models.
   */
  private DistinctListener.Differ<StickerCategoryModel> diffCallback = new DistinctListener.Differ() {
    // true when the load status differs between the two states
    @Override
    public final boolean isSame(Object firstState, Object secondState) {
      StickerCategoryModel first = (StickerCategoryModel) firstState;
      StickerCategoryModel second = (StickerCategoryModel) secondState;
      return !first.loadStatus.equals(second.loadStatus);
    }
  };
  private final StickerCategoryFetcher fetcher;
  private final Store<StickerCategoryModel, StickerCategoryViewState> stateStore;
  WeakReference<StickerCategoryListFragment> view;

  public StickerCategoryPresenter(Store<StickerCategoryModel, StickerCategoryViewState> stateStore, StickerCategoryFetcher fetcher) {
    this.stateStore = stateStore;
    this.fetcher = fetcher;
    stateStore.subscribe(new DistinctListener(this, diffCallback));
  }

  @Override
  public final void onChanged(State changedState) {
    StickerCategoryModel stickerCategoryModel = (StickerCategoryModel) changedState;
    // The view may already be gone, in which case only the loading logic runs. It shows the
    // state on the UI thread, since the store calls here on its own.
    if (view.get() != null) {
      view.get().onChanged(stickerCategoryModel);
    }
    if (stickerCategoryModel.loadStatus == StickerCategoryModel.LoadStatus.Load) {
      stateStore.dispatch(new StickerCategoryViewState.LoadingState());
      // The start index is one past the number already held, so with 20 categories loaded the next
      // request starts at 21.
      int start = stateStore.state.stickers.size() + 1;
      if (this != null) {
        fetcher.executor.execute(new StickerCategoryPageRequest(fetcher, start, this));
      }
    }
  }

  @Override
  public final void onError(int errorCode) {
    // The error code is not used, so every failure is dispatched the same way.
    stateStore.dispatch(new StickerCategoryViewState.ErrorState());
  }

  @Override
  public final void onResult(Object result) {
    StickerCategoryFetcher.CategoryListResponse response = (StickerCategoryFetcher.CategoryListResponse) result;
    stateStore.dispatch(new StickerCategoryViewState.LoadedState(response.categories));
  }

  public final void refresh() {
    stateStore.dispatch(new StickerCategoryViewState.LoadState());
  }
}
