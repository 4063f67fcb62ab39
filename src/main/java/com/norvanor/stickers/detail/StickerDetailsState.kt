/*
 * Holds the immutable screen state for a sticker pack's detail view, with defaults that describe
 * an empty pack that has not loaded yet. The reducer builds each new state by copy, and updateType
 * tells the view which part changed. The nested enums supply the loading, ownership, purchase-type
 * and button values that the reducer maps between.
 */
package com.norvanor.stickers.detail

import com.norvanor.store.dataobjects.WebSticker
import com.norvanor.ui.flux.State

data class StickerDetailsState(
        val loadingState: LoadingState = LoadingState.None,
        val avatar: String = "",
        val title: String = "",
        val publisherName: String = "",
        val stickerDescription: String = "",
        val purchaseType: PurchaseType = PurchaseType.UNAVAILABLE,
        val stickers: List<WebSticker> = listOf(),
        val background: String = "",
        val publisherDescription: String = "",
        val stickerPackId: String = "",
        val isOwned: OwnedState = OwnedState.Unknown,
        val price: String = "",
        val sku: String = "",
        val cbContentId: String = "",
        val purchaseState: PurchaseState = PurchaseState.UNKNOWN,
        val updateType: UpdateType = UpdateType.UpdateStickerDetails,
        val primaryPayment: Boolean = false,
        val subscriptionList: List<String> = listOf()
): State {

    enum class LoadingState {
        None, Load, Loaded, Error
    }

    /**
     * These are the button states; PAID_UNPRICED marks a paid pack whose price string is still
     * empty.
     */
    enum class PurchaseState {
        UNKNOWN, INSTALL, INSTALLING, INSTALLED, UNAVAILABLE, FREE, PAID_UNPRICED, PAID, STICKER_CLUB
    }

    enum class OwnedState {
        Unknown, NotOwned, Owned
    }

    enum class UpdateType {
        UpdateStickerDetails,
        UpdatePurchaseButtonState,
        LaunchPurchase,
        ShowPostToFeedOption
    }

    enum class PurchaseType {
        UNAVAILABLE,
        FREE,
        PAID,
        SUBSCRIPTION
    }

}
