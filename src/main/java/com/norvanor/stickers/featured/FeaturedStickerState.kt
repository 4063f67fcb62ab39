package com.norvanor.stickers.featured

import com.norvanor.ui.flux.State

/**
 * The defaults start with all three states None and an empty list.
 */
data class FeaturedStickerState(val bannerLoadingState: LoadingState = LoadingState.None,
                                                    val newStickerPackLoadingState: LoadingState = LoadingState.None,
                                                    val categoriesLoadingState: LoadingState = LoadingState.None,
                                                    val stickerPacks: List<FeaturedSticker> = emptyList()) : State {
    /**
     * Each stream goes from None to Load, then to Loaded or Error.
     */
    enum class LoadingState { None, Load, Loaded, Error }
}
