/*
 * Finds the file behind a finished group-chat video. The message must be "listChange", the payload
 * type "groupChat" and the first element's type "Video". The video's transferState must equal the
 * name of the Success constant, and the stored path is then returned as an absolute path.
 */
package com.norvanor.util.message

import android.content.Context
import com.norvanor.group.MediaTransfer
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.util.MediaStorage
import org.json.JSONObject

internal class VideoMessageHandler(context: Context) : MessageHandler(context) {

    final override fun extractPath(msg: ServiceLayerMessage): String? {
        val type = msg.type
        if ("listChange" != type) return null

        val payload = msg.payload
        try {
            val payloadType = payload.getString("type")
            if ("groupChat" != payloadType) return null

            val msgElements = payload.getJSONArray("elements")
            val first = msgElements.get(0) as JSONObject

            // The get call throws if "type" is missing, which the catch below turns into null.
            if ("Video" != first.get("type")) return null

            val video = first.get("video") as JSONObject
            val transferState = video.getString("transferState")
            // Transfers in any other state, for example one still in progress, give null.
            if (MediaTransfer.TransferState.Success.name != transferState) return null

            val path = video.getString("path")
            return MediaStorage.toAbsolutePath(path)

        } catch (e: Exception) {
            // Any malformed payload, such as an empty elements array, ends up here and returns
            // null.
            e.printStackTrace()
        }

        return null
    }

    companion object
}
