/*
 * Computes the next featured-sticker state from the previous one and an action, returning a copy
 * in every branch. The banner, category and new-pack loading states each move to Load, Loaded or
 * Error. The shared stickerPacks list is built so that a banner entry leads, new packs follow and
 * categories come last. For example, categories [C1, C2], then new packs N, then banner B give [N,
 * C1, C2] and then [B, N, C1, C2]. If the banner arrives first, the list goes [B], then [B, N],
 * then [B, N, C1, C2].
 */
package com.norvanor.stickers.featured

import com.norvanor.ui.flux.Action
import com.norvanor.ui.flux.Reducer
import com.norvanor.ui.flux.State

class FeaturedStickerReducer : Reducer<State, Action> {

    override fun reduce(state: State, action: Action): State {
        // Both casts throw ClassCastException for any other state or action type.
        val currentState = state as FeaturedStickerState
        val currentAction = action as FeaturedStickerAction
        return when (currentAction) {
            is FeaturedStickerAction.Idle -> {
                currentState.copy(
                        bannerLoadingState = FeaturedStickerState.LoadingState.Error,
                        stickerPacks = currentState.stickerPacks
                )
            }
            is FeaturedStickerAction.CategoriesLoaded -> {
                currentState.copy(categoriesLoadingState = FeaturedStickerState.LoadingState.Error,
                        stickerPacks = currentState.stickerPacks
                )
            }
            is FeaturedStickerAction.LoadingBanners -> {
                currentState.copy(bannerLoadingState = FeaturedStickerState.LoadingState.Load,
                        stickerPacks = currentState.stickerPacks
                )
            }
            is FeaturedStickerAction.LoadingCategories -> {
                currentState.copy(categoriesLoadingState = FeaturedStickerState.LoadingState.Load,
                        stickerPacks = currentState.stickerPacks
                )
            }
            is FeaturedStickerAction.LoadingNewPacks -> {
                currentState.copy(newStickerPackLoadingState = FeaturedStickerState.LoadingState.Load)
            }
            is FeaturedStickerAction.BannersLoaded -> {
                currentState.copy(newStickerPackLoadingState = FeaturedStickerState.LoadingState.Error)
            }
            is FeaturedStickerAction.ShowFeaturedStickers -> {
                // Categories are appended, so they end up behind any banner or new-pack entries
                // already present.
                currentState.copy(
                        categoriesLoadingState = FeaturedStickerState.LoadingState.Loaded,
                        stickerPacks = currentState.stickerPacks.plus(currentAction.stickers))
            }
            is FeaturedStickerAction.OpenStickerPack -> {
                // The banner entry is prepended; a repeated OpenStickerPack adds another entry
                // rather than replacing the old one.
                currentState.copy(
                        bannerLoadingState = FeaturedStickerState.LoadingState.Loaded,
                        stickerPacks = listOf(currentAction.featuredSticker).plus(currentState.stickerPacks))
            }
            is FeaturedStickerAction.OpenCategory -> {
                // A leading banner stays first; the new sticker packs go right after it
                val stickerPacks = if (currentState.stickerPacks.isNotEmpty() &&
                currentState.stickerPacks.first().isBanner)
                    // slice(1..lastIndex) is everything after the banner; for a list holding only
                    // the banner the range 1..0 is empty, giving [banner, new].
                    listOf(currentState.stickerPacks.first())
                            .plus(currentAction.featuredSticker)
                            .plus(currentState.stickerPacks.slice(1..(currentState.stickerPacks.lastIndex)))
                else
                    listOf(currentAction.featuredSticker).plus(currentState.stickerPacks)
                currentState.copy(newStickerPackLoadingState = FeaturedStickerState.LoadingState.Loaded,
                        stickerPacks = stickerPacks
                )
            }
        }
    }
}
