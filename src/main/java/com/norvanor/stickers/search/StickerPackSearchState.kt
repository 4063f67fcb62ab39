/*
 * Immutable search state holding the loading phase, the keyword, the end-of-paging flag and the
 * accumulated packs; the defaults give an empty starting state.
 */
package com.norvanor.stickers.search

import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.flux.State

data class StickerPackSearchState(val searchLoadingState : SearchLoadingState = SearchLoadingState.None, val keyword: String = "", val noMoreData: Boolean = false, val stickerPacks: List<WebStickerPack> = emptyList()): State {

    enum class SearchLoadingState {
        None,
        Load,
        LoadMore,
        Loaded,
        Error,
        ErrorLoadMore
    }

}
