/*
 * Callback interface that reports four float edges together with an image string.
 */
package com.norvanor.stickers.detail

interface StickerBoundsListener {
    fun onBounds(left: Float, right: Float, top: Float, bottom: Float, image: String)
}
