/*
 * Holds one url and rel pair read by Gson; either may be null.
 */
package com.norvanor.timeline.model

import com.google.gson.annotations.SerializedName

class Link {
    @SerializedName("url")
    var url: String? = null
    @SerializedName("rel")
    var rel: String? = null
}
