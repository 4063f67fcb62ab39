/*
 * Pairs a media message with a mutable single-line caption flag that starts as true.
 */
package com.norvanor.assetssharing.media

import com.norvanor.models.MediaItemJson

data class AssetMediaItem(val mediaItemMessage: MediaItemJson, var singleLine: Boolean = true)
