package com.norvanor.ui.activities

import android.content.Intent
import android.text.TextUtils
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.async.ConditionalMonitor
import com.norvanor.util.TriState

internal class FileTransferMonitor(private val owner: FileTransferActionListener) : ConditionalMonitor() {

    override fun isSatisfied(): Boolean {
        val activity = owner.activity
        // A file transfer id takes precedence over a picture transfer id, and only one branch
        // runs.
        if (!TextUtils.isEmpty(owner.pendingMessage.fileTransferId)) {
            activity.activeFileTransfer = activity.dataStore.getFileTransfer(owner.pendingMessage.fileTransferId)
            // Waits until the file transfer exists (its exists is YES).
            if (activity.activeFileTransfer == null || activity.activeFileTransfer!!.exists != TriState.YES) {
                return false
            }
            val intent = Intent(activity, FilePickerActivity::class.java)
            intent.putExtra("extra_save_mode", true)
            intent.putExtra("extra_save_suggested_filename", activity.activeFileTransfer!!.suggestedFilename)
            intent.putExtra("extra_active_file_transfert_id", activity.activeFileTransfer!!.id)
            intent.putExtra("extra_conversation_uri", activity.conversationUri)
            // Opens the picker in save mode with request code 4, suggesting suggestedFilename as the file
            // name.
            activity.startActivityForResult(intent, 4)
        } else if (!owner.pendingMessage.pictureTransferId.isEmpty()) {
            val pictureTransfer = activity.dataStore.getPicture(owner.pendingMessage.pictureTransferId)
            // Waits until the picture transfer exists (its exists is YES).
            if (pictureTransfer == null || pictureTransfer.exists != TriState.YES) {
                return false
            }
            // A picture already received gets a request for higher quality; any other gets an accept request.
            if (pictureTransfer.pictureReceived) {
                activity.dataStore.sendRequest(BbmdsModel.DefaultModel.pictureRequestHigherQuality(owner.pendingMessage.pictureTransferId))
            } else {
                activity.dataStore.sendRequest(ApiClient.Requests.PictureAcceptSend(owner.pendingMessage.pictureTransferId))
            }
        }
        // With neither id set there is nothing to wait for, so the monitor is satisfied at once.
        return true
    }
}
