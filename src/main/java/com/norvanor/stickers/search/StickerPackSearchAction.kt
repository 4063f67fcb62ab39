/*
 * Actions the search reducer handles; keyword defaults to empty, so only LoadAction and
 * LoadedAction carry a search term.
 */
package com.norvanor.stickers.search

import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.flux.Action

sealed class StickerPackSearchAction(val keyword: String = ""): Action {

    class LoadAction(val loadingState: StickerPackSearchState.SearchLoadingState, keyword: String) : StickerPackSearchAction(keyword)

    class LoadedAction(keyword: String, val stickerPacks: List<WebStickerPack>) : StickerPackSearchAction(keyword)

    class ErrorAction : StickerPackSearchAction()

    class ResetAction : StickerPackSearchAction()

    /**
     * Changes only the loading phase, leaving keyword and packs as they are.
     */
    class LoadingStateAction(val loadingState: StickerPackSearchState.SearchLoadingState) : StickerPackSearchAction()

}
