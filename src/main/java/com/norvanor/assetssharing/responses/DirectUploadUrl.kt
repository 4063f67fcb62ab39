package com.norvanor.assetssharing.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Decorates the directUploadUrl we get back from the asset server.
 */
internal class DirectUploadUrl {
    /**
     * Stays null when the server response has no directUploadUrl field.
     */
    @Expose
    @SerializedName("directUploadUrl")
    var directUploadUrl: String? = null
}
