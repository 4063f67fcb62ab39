/*
 * Gson mapping of one asset variant: width, height, hash, direct URL, type and size; the numeric
 * fields stay 0 when absent.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssetVariant {
    @SerializedName("width")
    @Expose
    var width: Int = 0

    @SerializedName("height")
    @Expose
    var height: Int = 0

    @SerializedName("hash")
    @Expose
    var hash: String? = null

    @SerializedName("directUrl")
    @Expose
    var directUrl: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("size")
    @Expose
    var size: Int = 0
}
