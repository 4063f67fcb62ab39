/*
 * Finds the local file behind a text-message update. Only "listChange" messages whose payload type
 * is "textMessageContext" qualify, and only their first element is read. A video, if present, wins
 * over an image. The path is returned as an absolute path only when the asset's status equals the
 * name of the Available enum constant.
 */
package com.norvanor.util.message

import android.content.Context
import com.norvanor.models.MediaAsset
import com.norvanor.models.VideoAsset
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.util.MediaStorage
import org.json.JSONObject

internal class MediaMessageHandler(context: Context) : MessageHandler(context) {

    /**
     * Stored paths are relative and are resolved through MediaStorage.
     */
    private fun resolvePath(path: String): String {
        return MediaStorage.toAbsolutePath(path)
    }

    final override fun extractPath(msg: ServiceLayerMessage): String? {
        val type = msg.type
        if ("listChange" != type) return null

        val payload = msg.payload
        try {
            val payloadType = payload.getString("type")
            if ("textMessageContext" != payloadType) return null

            val msgElements = payload.getJSONArray("elements")
            // An empty elements array or a non-object entry throws, and the exception is caught
            // below.
            val first = msgElements.get(0) as JSONObject

            val hasVideo = first.has("video")
            // When a video key exists, the image is never checked, even if the video is not
            // Available.
            if (hasVideo) {
                val video = first.get("video") as JSONObject

                val status = video.getString("status")
                if (VideoAsset.VideoAssetStatus.Available.name == status) {
                    val path = video.getString("path")
                    return resolvePath(path)
                }

            } else {
                val hasImage = first.has("assetImage")
                if (hasImage) {
                    val image = first.get("assetImage") as JSONObject

                    val status = image.getString("status")
                    if (MediaAsset.MediaAssetStatus.Available.name == status) {
                        val path = image.getString("path")
                        return resolvePath(path)
                    }
                } else {
                    return null
                }
            }

        } catch (e: Exception) {
            // Any missing key or failed cast is printed, and null is returned.
            e.printStackTrace()
        }

        // Reached when the chosen asset's status is not Available.
        return null
    }

    companion object
}
