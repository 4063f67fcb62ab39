/*
 * Turns each detail-screen action into a new StickerDetailsState by copying the current state with
 * only the affected fields changed. Most branches also set updateType, which tells the view
 * whether to redraw the whole pack, refresh only the purchase button, launch a purchase or offer
 * posting to the feed. The purchase button value is derived from purchase type, price, loading
 * state and ownership. So the order in which the details, price and ownership actions arrive
 * changes the button shown.
 */
package com.norvanor.stickers.detail

import com.norvanor.stickers.detail.StickerDetailsState.LoadingState
import com.norvanor.stickers.detail.StickerDetailsState.OwnedState
import com.norvanor.stickers.detail.StickerDetailsState.PurchaseState
import com.norvanor.stickers.detail.StickerDetailsState.PurchaseType
import com.norvanor.stickers.detail.StickerDetailsState.UpdateType
import com.norvanor.text.isValid
import com.norvanor.ui.flux.Action
import com.norvanor.ui.flux.Reducer
import com.norvanor.ui.flux.State

internal class StickerDetailsReducer : Reducer<State, Action> {
    override fun reduce(state: State, action: Action): State {
        // The generic signature accepts any State and Action, but these casts throw
        // ClassCastException unless they are StickerDetailsState and DetailViewState.
        val currentState = state as StickerDetailsState
        val viewState = action as DetailViewState
        return when (viewState) {
            is DetailViewState.PurchaseStarted -> currentState.copy(loadingState = LoadingState.Load)

            is DetailViewState.DetailsLoaded -> {
                // Checks run top to bottom and the first match wins. A pack reported unavailable
                // stays UNAVAILABLE even if it is also a subscription, and a license type that
                // matches neither code also ends as UNAVAILABLE.
                val purchaseType = when {
                    viewState.stickerDetail.isUnavailable() -> PurchaseType.UNAVAILABLE
                    viewState.stickerDetail.isSubscription() -> PurchaseType.SUBSCRIPTION
                    viewState.stickerDetail.licenseType.isValid("m33ch4") -> PurchaseType.PAID
                    viewState.stickerDetail.licenseType.isValid("AADC2") -> PurchaseType.FREE
                    else -> PurchaseType.UNAVAILABLE
                }
                // Button state follows the new purchase type and the price already known
                val purchaseState = currentState.copy(purchaseType = purchaseType).purchaseStateFor()
                // Subscription names are kept only for subscription packs, and a null list becomes
                // empty, as the stickers list does below.
                val subscriptionList = if (viewState.stickerDetail.isSubscription()) viewState.stickerDetail.subscriptions.orEmpty() else emptyList()
                currentState.copy(loadingState = LoadingState.Loaded,
                        avatar = viewState.stickerDetail.iconUrl,
                        title = viewState.stickerDetail.displayName,
                        publisherName = viewState.stickerDetail.artist.name,
                        publisherDescription = viewState.stickerDetail.artist.bio,
                        stickerDescription = viewState.stickerDetail.description,
                        stickers = viewState.stickerDetail.stickers.orEmpty(),
                        background = viewState.stickerDetail.backgroundUrl,
                        stickerPackId = viewState.stickerDetail.itemId,
                        purchaseType = purchaseType,
                        sku = viewState.stickerDetail.sku,
                        cbContentId = viewState.stickerDetail.bangoContentId,
                        purchaseState = purchaseState,
                        updateType = UpdateType.UpdateStickerDetails,
                        subscriptionList = subscriptionList
                )
            }

            is DetailViewState.LoadFailed -> currentState.copy(loadingState = LoadingState.Error)

            is DetailViewState.OwnedStateUpdate -> {
                // INSTALLED is set only when details are loaded and the pack is owned. For
                // example, Owned arriving while loadingState is still Load leaves the button
                // unchanged, though isOwned is still stored.
                val purchaseState = when (currentState.loadingState == LoadingState.Loaded &&
                        viewState.ownedState == OwnedState.Owned) {
                    true -> PurchaseState.INSTALLED
                    else -> currentState.purchaseState
                }
                currentState.copy(isOwned = viewState.ownedState,
                        purchaseState = purchaseState,
                        updateType = UpdateType.UpdatePurchaseButtonState)
            }

            is DetailViewState.PriceUpdate -> currentState.copy(price = viewState.price,
                    purchaseState = PurchaseState.PAID, updateType = UpdateType.UpdatePurchaseButtonState)

            is DetailViewState.PurchaseStateUpdate -> currentState.copy(purchaseState = viewState.purchaseState,
                    updateType = UpdateType.UpdatePurchaseButtonState)

            is DetailViewState.LoadingStateUpdate -> {
                // Maps install progress onto the button: a failed install reverts to the button
                // implied by purchase type and price, and None keeps the current value.
                val purchaseState = when (viewState.loadingState) {
                    LoadingState.Load -> PurchaseState.INSTALLING
                    LoadingState.Loaded -> PurchaseState.INSTALLED
                    LoadingState.Error -> currentState.purchaseStateFor()
                    else -> currentState.purchaseState
                }
                currentState.copy(purchaseState = purchaseState, updateType =
                UpdateType.UpdatePurchaseButtonState)
            }

            is DetailViewState.Cleared -> currentState.copy(updateType = UpdateType.LaunchPurchase)

            is DetailViewState.PostToFeedPrompt -> currentState.copy(
                    updateType = UpdateType.ShowPostToFeedOption)
        }
    }

    /**
     * Gives the resting button for a pack that is not being installed; the when is exhaustive over
     * PurchaseType, so a new type needs a branch here.
     */
    private fun StickerDetailsState.purchaseStateFor(): PurchaseState {
        return when(purchaseType) {
            PurchaseType.UNAVAILABLE -> PurchaseState.UNAVAILABLE
            PurchaseType.SUBSCRIPTION -> PurchaseState.STICKER_CLUB
            PurchaseType.FREE -> PurchaseState.FREE
            // An empty price, the default until a PriceUpdate stores one, gives PAID_UNPRICED. For
            // example, a PAID pack loaded before its price arrives shows the unpriced button.
            PurchaseType.PAID -> if (price.isEmpty()) PurchaseState.PAID_UNPRICED else PurchaseState.PAID
        }
    }
}
