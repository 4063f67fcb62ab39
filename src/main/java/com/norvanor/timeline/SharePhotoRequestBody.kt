/*
 * Gson body for share-photo posts; each field serializes under its own name.
 */
package com.norvanor.timeline

import com.google.gson.annotations.SerializedName

class SharePhotoRequestBody(
    @SerializedName("url") private val url: String,
    @SerializedName("description") private val description: String,
    @SerializedName("uuid") private val uuid: String
)
