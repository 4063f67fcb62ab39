/*
 * Reads id, timestamp, display name, path, caption and media type from a JSONObject at
 * construction. toString writes them back out as JSON text, with the strings escaped by
 * JSONObject.quote.
 */
package com.norvanor.models

import org.json.JSONObject

class MediaItemJson(json: JSONObject) : JSONObject() {

    val id = json.getLong("id")
    private val timestamp = json.getLong("timestamp")
    val displayName: String = json.getString("displayName")
    val path: String = json.getString("path")
    val caption: String = json.getString("caption")
    /**
     * valueOf is case-sensitive, so only "Image" or "Video" are accepted and any other value
     * throws IllegalArgumentException.
     */
    val type = MediaType.valueOf(json.getString("type"))

    override fun toString(): String {
        return "{\"id\": $id, \"timestamp\": $timestamp, \"displayName\": ${JSONObject.quote(displayName)}, \"path\": ${JSONObject.quote(path)}, \"caption\": ${JSONObject.quote(caption)}, \"type\": \"$type\"}"
    }

    enum class MediaType {
        Image,
        Video
    }
}
