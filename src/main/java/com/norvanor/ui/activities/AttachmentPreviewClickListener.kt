package com.norvanor.ui.activities

import android.net.Uri
import android.view.View
import com.norvanor.chat.FeedMessage
import com.norvanor.util.UiUtils

internal class AttachmentPreviewClickListener(private val activity: ConversationActivity, private val hasThumbnail: Boolean, private val uri: Uri?) : View.OnClickListener {
    override fun onClick(v: View) {
        // Attachment state is reset before the draft, thumbnail and uri are restored below.
        ConversationActivity.resetAttachmentState(activity)
        if (hasThumbnail) {
            activity.messageInput.setText(activity.draftText)
            activity.attachmentView.thumbnail.setObservableImage(activity.contactListLiveData)
            activity.appMessageText = activity.phoneNumber
            UiUtils.showSoftKeyboard(activity)
        }
        // A null uri leaves any existing pendingUri in place.
        if (uri != null) {
            activity.attachMenu.pendingUri = uri
        }
        ConversationActivity.updateAttachmentUi(activity)
        // The attachment is marked as showing unless the feed message is a SharedPhoto.
        activity.emoticonPanel.setAttachmentShowing(activity.dataStore.getFeedMessage(activity.messageId).contentType != FeedMessage.ContentType.SharedPhoto)
        activity.emoticonPanel.closeLowerPanel()
    }
}
