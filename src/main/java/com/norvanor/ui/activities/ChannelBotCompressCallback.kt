package com.norvanor.ui.activities

import com.norvanor.R
import com.norvanor.media.preview.MediaPreviewItem
import com.norvanor.util.UiUtils

internal class ChannelBotCompressCallback(private val activity: ConversationActivity) : b.b.e.g<Any> {
    @Throws(Exception::class)
    override fun a(o: Any?) {
        val compressNote = o as android.support.v4.h.i<Boolean, Array<MediaPreviewItem>>
        // A failed compression shows a toast. The previews made before the failure are still sent.
        if (!compressNote.a) {
            UiUtils.showToast(activity, activity.resources.getString(R.string.compression_progress_done_fail))
        }
        ConversationActivity.sendPreviewImages(activity, compressNote.b)
    }
}
