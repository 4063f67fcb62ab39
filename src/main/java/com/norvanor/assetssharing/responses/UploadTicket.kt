/*
 * Gson mapping of an upload token with its upload location and upload-completed URLs, each null
 * when absent.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.SerializedName

class UploadTicket {
    @SerializedName("token")
    var token: String? = null

    @SerializedName("uploadLocationUrl")
    var uploadLocationUrl: String? = null

    @SerializedName("uploadCompletedUrl")
    var uploadCompletedUrl: String? = null
}
