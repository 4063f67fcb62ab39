/*
 * Holds one featured banner as decoded by Gson. Every parameter has a default, so a missing JSON
 * field keeps its default, such as a duration of 1.
 */
package com.norvanor.stickers.featured

import com.google.gson.annotations.SerializedName

data class Banner private constructor(@SerializedName(value = "id") val id: String = "",
                  @SerializedName(value = "url") val url: String = "",
                  @SerializedName(value = "imageUrl") val imageUrl: String = "",
                  @SerializedName(value = "duration") val duration: Int = 1,
                  @SerializedName(value = "title") val title: String = "")
