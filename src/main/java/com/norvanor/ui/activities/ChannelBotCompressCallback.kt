/*
 * Receives the compression outcome as a pair of a success flag and preview items, the shape
 * ChannelBotCompressFunction returns. It shows a failure toast when the flag is false and sends
 * whatever previews the pair holds in either case.
 */
package com.norvanor.ui.activities

import com.norvanor.R
import com.norvanor.media.preview.MediaPreviewItem
import com.norvanor.util.UiUtils

internal class ChannelBotCompressCallback(private val activity: ConversationActivity) : io.reactivex.functions.Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(compressResult: Any?) {
        val compressNote = compressResult as android.support.v4.util.Pair<Boolean, Array<MediaPreviewItem>>
        if (!compressNote.first!!) {
            UiUtils.showToast(activity, activity.resources.getString(R.string.compression_progress_done_fail))
        }
        ConversationActivity.sendPreviewImages(activity, compressNote.second)
    }
}
