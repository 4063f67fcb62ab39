/*
 * Holds an asset's url, directUrl and variants as read by Gson; toJson copies them by hand, each
 * variant field by field, into an org.json object.
 */
package com.norvanor.assetssharing.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONObject

/**
 * Container class for information about an asset.
 */
class AssetInfo {
    @Expose
    @SerializedName("url")
    var url: String? = null

    @SerializedName("directUrl")
    @Expose(serialize = false)
    private var directUrl: String? = null

    @Expose
    @SerializedName("variants")
    var variants: List<AssetVariant>? = null

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        jsonObject.put("url", url)
        jsonObject.put("directUrl", directUrl)

        // Null variants give a null arr, and org.json put removes a key set to null, so no
        // variants entry appears.
        val arr = variants?.let { list ->
            JSONArray().apply {
                list.forEach { variant ->
                    JSONObject().apply {
                        put("directUrl", variant.directUrl)
                        put("hash", variant.hash)
                        put("height", variant.height)
                        put("size", variant.size)
                        put("type", variant.type)
                        put("width", variant.width)
                    }.let { put(it) }
                }
            }
        }
        jsonObject.put("variants", arr)

        return jsonObject
    }
}
