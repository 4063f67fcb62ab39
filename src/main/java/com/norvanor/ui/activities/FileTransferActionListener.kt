/*
 * Handles accept, decline and cancel actions on file and picture transfer messages. Accepting
 * hands the message to a single FileTransferMonitor; declining or cancelling sends cancel requests
 * to the data store.
 */
package com.norvanor.ui.activities

import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.Message
import com.norvanor.ui.messages.FileTransferListener
import com.norvanor.messages.viewholders.FileTransferViewHolder

internal class FileTransferActionListener(internal val activity: ConversationActivity) : FileTransferListener {
    /**
     * Handles acceptance of a message for file saving when a file picker
     * activity is launched. Also handles inline media file transfers.
     */
    internal lateinit var pendingMessage: Message
    /**
     * Made once per listener and reads pendingMessage when checked, so a later accept replaces the
     * message it sees.
     */
    private val monitor = FileTransferMonitor(this)

    override fun onAccept(message: Message) {
        pendingMessage = message
        monitor.start()
    }

    override fun onDecline(message: Message) {
        cancelTransfer(message)
    }

    override fun cancelTransfer(message: Message) {
        if (!message.fileTransferId.isEmpty()) {
            activity.dataStore.sendRequest(ApiClient.Requests.FileTransferCancel(message.fileTransferId))
        }

        // Not an else: a message with both ids gets both cancel requests.
        if (!message.pictureTransferId.isEmpty()) {
            activity.dataStore.sendRequest(BbmdsModel.DefaultModel.pictureCancel(message.pictureTransferId))
        }
    }
}
