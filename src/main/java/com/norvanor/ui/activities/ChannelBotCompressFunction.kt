/*
 * Turns a list of compression results into preview items for the given path, returning a pair of
 * an all-succeeded flag and the previews made.
 */
package com.norvanor.ui.activities

import com.norvanor.media.ImageCompressor
import com.norvanor.media.preview.MediaPreviewItem
import com.norvanor.util.MediaStorage

internal class ChannelBotCompressFunction(private val activity: ConversationActivity, private val path: String) : io.reactivex.functions.Function<Any?, Any> {
    @Throws(Exception::class)
    override fun apply(value: Any): Any {
        val results = value as List<ImageCompressor.CompressionResult>?
        return compressMediaList(results)
    }

    private fun compressMediaList(results: List<ImageCompressor.CompressionResult>?): android.support.v4.util.Pair<Boolean, Array<MediaPreviewItem>> {
        var allCompressed = true
        val previews = ArrayList<MediaPreviewItem>()
        // A null list throws here. The first result that throws stops the loop: with three results
        // and a failure on the second, the pair is false with one preview.
        for (result in results!!) {
            try {
                previews.add(MediaStorage.createPreview(result, activity.activityHelper, path))
            } catch (e: Throwable) {
                allCompressed = false
                break
            }
        }
        return android.support.v4.util.Pair.create(allCompressed, previews.toTypedArray())
    }
}
