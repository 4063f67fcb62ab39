/*
 * Receives the result of a media copy and sends it as a group image message.
 */
package com.norvanor.ui.activities

import com.norvanor.R
import com.norvanor.group.GroupService
import com.norvanor.group.GroupService.Requests.GroupMessageSend.MessageType
import com.norvanor.log.Logger
import com.norvanor.util.StringUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.mediacopy.MediaCopyTask
import org.json.JSONException

class GroupImageCopyCallback(private val activity: GroupConversationActivity) : MediaCopyTask.Callback {
    /**
     * Builds the image JSON from the three copy paths and sends an AssetImage message request to
     * the activity's group conversation, using a text description of that message type.
     */
    override fun onCopied(path: String?, encryptedFilePath: String?, outputPath: String?) {
        try {
            val newTransfer = GroupConversationActivity.createImageJson(path, encryptedFilePath, outputPath)
            activity.groupsModel.sendRequest(GroupService.Requests.groupMessageSend(activity.groupConversationUri, StringUtils.describeMessageType(activity, MessageType.AssetImage)).setType(MessageType.AssetImage).setAssetImage(newTransfer))
        } catch (exception: JSONException) {
            Logger.error(exception, "Preparation is failed when sending image to Asset Server")
            exception.printStackTrace()
        }

    }

    /**
     * When the copy fails, a toast tells the user and the error is logged.
     */
    override fun onError(throwable: Throwable?) {
        UiUtils.showToast(activity, activity.getResources().getString(R.string.compression_progress_done_fail))
        Logger.error(throwable, "Preparation is stop unexpectedly when sending image to Asset Server")
    }
}
