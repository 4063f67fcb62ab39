/*
 * The shared message listener for media updates. Each incoming message goes to the subclass's
 * extractPath. A returned path that names an existing regular file is turned into a file Uri and
 * passed to ImageUtil.scanMediaFile.
 */
package com.norvanor.util.message

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.norvanor.nativeservice.ConsumerListener
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.util.image.ImageUtil
import java.io.File

internal abstract class MessageHandler(private val context: Context) : ConsumerListener {

    /**
     * Closing needs no cleanup here.
     */
    final override fun onClosed() {
    }

    final override fun onMessage(msg: ServiceLayerMessage) {
        val path = extractPath(msg)
        // Null or empty paths are skipped, and directories or missing files are skipped just
        // below.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path!!)
            if (file.exists() && file.isFile) {
                val contentUri = Uri.fromFile(file)
                ImageUtil.scanMediaFile(context, contentUri)
            }
        }
    }

    internal abstract fun extractPath(msg: ServiceLayerMessage): String?
}
