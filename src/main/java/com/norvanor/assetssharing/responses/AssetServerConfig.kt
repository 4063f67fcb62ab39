/*
 * Holds the asset server url and the allowed image variants; it can only be built from an
 * AssetInfo because the primary constructor is private.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * AssetServerConfig identifies the asset server to connect to and the allowed variants for images
 */
class AssetServerConfig private constructor(@Expose
                                            @SerializedName("assetServerUrl")
                                            val assetServerUrl: String,
                                            @Expose
                                            @SerializedName("variants")
                                            val variants: List<AssetVariant>) {

    init {
        check(variants.isNotEmpty()) { "Variants cannot be empty" }
    }

    /**
     * A null url or variants list throws IllegalStateException here; an empty list passes this
     * step and then fails the init check with the same exception type.
     */
    constructor(anu: AssetInfo) : this(anu.url ?: throw IllegalStateException("Asset server url cannot be null"),
            anu.variants ?: throw IllegalStateException("Variants cannot be null null"))
}
