/*
 * Defines the actions sent to the sticker detail store. Each subclass carries a loaded pack, a new
 * owned, purchase or loading state, or a price string. The rest carry no data, so only the fact
 * that they were sent matters.
 */
package com.norvanor.stickers.detail

import com.norvanor.store.dataobjects.WebStickerPackDetails
import com.norvanor.ui.flux.Action

/**
 * Because it is an Action, StickerDetailsPresenter can pass any of these straight to
 * Store.dispatch.
 */
sealed class DetailViewState: Action {
    class DetailsLoaded(val stickerDetail: WebStickerPackDetails): DetailViewState()
    class OwnedStateUpdate(val ownedState: StickerDetailsState.OwnedState): DetailViewState()
    class PurchaseStateUpdate(val purchaseState: StickerDetailsState.PurchaseState): DetailViewState()
    class LoadingStateUpdate(val loadingState: StickerDetailsState.LoadingState): DetailViewState()
    class PriceUpdate(val price: String): DetailViewState()
    class LoadFailed(): DetailViewState()
    class Cleared(): DetailViewState()
    class PurchaseStarted(): DetailViewState()
    class PostToFeedPrompt(): DetailViewState()
}
