/*
 * Computes the next search state for each action, keeping the list during LoadMore so later pages
 * append instead of replacing it.
 */
package com.norvanor.stickers.search

import com.norvanor.ui.flux.Reducer

class StickerPackSearchReducer: Reducer<StickerPackSearchState, StickerPackSearchAction> {

    override fun reduce(oldState: StickerPackSearchState, action: StickerPackSearchAction): StickerPackSearchState {
        return when (action) {
            is StickerPackSearchAction.LoadAction -> {
                // LoadMore keeps the current packs; any other loading state, such as Load, clears
                // them so a fresh keyword starts empty.
                oldState.copy(
                        searchLoadingState = action.loadingState,
                        keyword = action.keyword,
                        stickerPacks = if (action.loadingState == StickerPackSearchState.SearchLoadingState.LoadMore) oldState.stickerPacks else emptyList())
            }
            is StickerPackSearchAction.LoadedAction -> {
                // During load-more, 20 existing packs plus 10 fetched give 30; otherwise the
                // fetched list replaces them.
                val newList = if(oldState.isLoadingMore()) oldState.stickerPacks + action.stickerPacks else action.stickerPacks
                // noMoreData is true only when a load-more page returns empty; a first-page result
                // sets it back to false.
                oldState.copy(searchLoadingState = StickerPackSearchState.SearchLoadingState.Loaded,
                        noMoreData = oldState.isLoadingMore() && action.stickerPacks.isEmpty(),
                        stickerPacks = newList)
            }
            is StickerPackSearchAction.ErrorAction -> {
                // Separates a failed extra page from a failed first search; the packs stay
                // unchanged in both cases.
                val newState = (if(oldState.isLoadingMore()) StickerPackSearchState.SearchLoadingState.ErrorLoadMore else StickerPackSearchState.SearchLoadingState.Error)
                oldState.copy(searchLoadingState = newState)
            }
            is StickerPackSearchAction.ResetAction -> {
                StickerPackSearchState()
            }
            is StickerPackSearchAction.LoadingStateAction -> {
                oldState.copy(searchLoadingState = action.loadingState)
            }
        }
    }

    private fun StickerPackSearchState.isLoadingMore() = searchLoadingState == StickerPackSearchState.SearchLoadingState.LoadMore

}
