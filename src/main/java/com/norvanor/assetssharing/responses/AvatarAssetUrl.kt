/*
 * Gson mapping of an avatar asset response that keeps only its directUrl.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class AvatarAssetUrl {

    /**
     * The asset url.
     */
    @Expose
    @SerializedName("directUrl")
    var directUrl: String? = null
}
