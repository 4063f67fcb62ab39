/*
 * Resets the activity's attachment state on click, restores the draft text and attachmentPath when
 * a thumbnail exists, records any given URI on the attach menu, then refreshes the attachment UI
 * and closes the lower panel.
 */
package com.norvanor.ui.activities

import android.net.Uri
import android.view.View
import com.norvanor.chat.FeedMessage
import com.norvanor.util.UiUtils

internal class AttachmentPreviewClickListener(private val activity: ConversationActivity, private val hasThumbnail: Boolean, private val uri: Uri?) : View.OnClickListener {
    override fun onClick(v: View) {
        ConversationActivity.resetAttachmentState(activity)
        if (hasThumbnail) {
            activity.messageInput.setText(activity.draftText)
            activity.attachmentBanner.thumbnail.setObservableImage(activity.attachmentPath)
            activity.pendingFilePath = activity.attachmentPath
            UiUtils.showSoftKeyboard(activity)
        }
        if (uri != null) {
            activity.attachMenu.selectedUri = uri
        }
        ConversationActivity.updateAttachmentUi(activity)
        // Showing is false only when the recent update for contextContentId is a SharedPhoto.
        activity.inputPanel.setAttachmentShowing(activity.dataStore.getRecentUpdate(activity.contextContentId.orEmpty()).contentType != FeedMessage.ContentType.SharedPhoto)
        activity.inputPanel.closeLowerPanel()
    }
}
