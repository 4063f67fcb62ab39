/*
 * Turns an upload ticket into a token record whose three values are guaranteed non-null.
 */
package com.norvanor.assetssharing.token

import com.norvanor.assetssharing.responses.UploadTicket
import com.google.gson.annotations.SerializedName

/**
 * Upload token together with its upload location and
 * upload-completed URLs, taken from an upload ticket.
 */
data class AssetsToken(
    @SerializedName("token") val token: String,
    @SerializedName("uploadLocationUrl") val uploadLocationUrl: String,
    @SerializedName("uploadCompletedUrl") val uploadCompletedUrl: String
) {
    /**
     * Arguments are checked in declared order, so when several ticket fields are null, the
     * exception names the token first.
     */
    constructor(responseBody: UploadTicket) : this(
        responseBody.token
            ?: throw IllegalStateException("Cannot retrieve upload token"),
        responseBody.uploadLocationUrl
            ?: throw IllegalStateException("Cannot retrieve upload location"),
        responseBody.uploadCompletedUrl
            ?: throw IllegalStateException("Cannot retrieve upload complete location")
    )
}
