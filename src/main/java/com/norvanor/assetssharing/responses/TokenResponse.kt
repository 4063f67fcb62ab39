/*
 * Gson mapping of a token and an asset server URL, each null when absent.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.SerializedName

class TokenResponse {
    @SerializedName("token")
    var token: String? = null

    @SerializedName("assetServerUrl")
    var assetServerUrl: String? = null
}
