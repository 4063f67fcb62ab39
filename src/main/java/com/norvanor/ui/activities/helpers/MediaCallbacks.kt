/*
 * Handles taps and actions on group-chat media by opening an image viewer, playing a video file,
 * or sending download and retry-upload requests to the GroupStore. Each listener keeps the
 * Activity, GroupStore and EventTracker it was built with, and records tracking events next to the
 * action. Downloads first check write access to external storage through
 * PermissionUtils.ensurePermission with request code 43. Every network request is wrapped in
 * UiUtils.runIfNetworkAvailable.
 */
package com.norvanor.ui.activities.helpers

import android.app.Activity
import android.content.Intent
import com.norvanor.R
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.chat2.ChatType
import com.norvanor.group.GroupService
import com.norvanor.group.GroupStore
import com.norvanor.group.MediaInfo
import com.norvanor.group.GroupMessage
import com.norvanor.media.AssetSharingEvents
import com.norvanor.media.VideoEvents
import com.norvanor.ui.activities.GroupAssetImageViewerActivity
import com.norvanor.ui.messages.EmptyMessageMarker
import com.norvanor.ui.messages.ShareEventListener
import com.norvanor.ui.messages.StringActionListener
import com.norvanor.util.GroupUtils
import com.norvanor.util.MediaFileUtils
import com.norvanor.util.MediaStorage
import com.norvanor.util.PermissionUtils
import com.norvanor.util.StringUtils
import com.norvanor.util.UiUtils

class MediaCallbacks {
    class ConversationMediaHandler(private val eventTracker: EventTracker, private val activity: Activity, private val groupStore: GroupStore) : EmptyMessageMarker

    /**
     * Handles group image messages. A tap opens the full-screen viewer, and the two string
     * callbacks ask for a media download or an upload retry for the message given by conversation
     * id and key.
     */
    class GroupImageListener(private val groupStore: GroupStore, private val activity: Activity, private val eventTracker: EventTracker) : ShareEventListener {
        override fun onMessageChanged(message: MediaInfo, groupChat: GroupMessage) {
            // The sender contact is looked up from the message's sender URI to supply the display
            // name the viewer shows.
            val sender = this.groupStore.getGroupContact(groupChat.senderUri)
            // Captions that StringUtils.isBlank reports as blank go to the viewer as an empty
            // string instead.
            val caption = if (StringUtils.isBlank(message.caption)) "" else message.caption
            val activity = this.activity
            // The stored path is resolved through MediaStorage to an absolute path before it goes
            // into the intent extra.
            val path = MediaStorage.toAbsolutePath(message.path)
            val name = sender.displayName
            val intent = Intent(activity, GroupAssetImageViewerActivity::class.java)
                    .putExtra("extra.image.path", path)
                    .putExtra("extra.sender.name", name)
                    .putExtra("extra.image.description", caption)
            // Only images received from others are tracked as an opened shared asset, but the
            // viewer starts for outgoing images as well.
            if (groupChat.incoming) {
                this.eventTracker.initialize(AssetSharingEvents.assetSharingEvent(ChatType.GROUP_CHAT, "IMAGE", "open"))
            }
            this.activity.startActivity(intent)
        }

        override fun onTitleChanged(convId: String, messageKey: String) {
            // The download request is built only when ensurePermission returns true. When it
            // returns false, nothing is sent in this call.
            if (PermissionUtils.ensurePermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", 43, R.string.rationale_write_external_storage)) {
                UiUtils.runIfNetworkAvailable(this.activity, Runnable { this.groupStore.sendRequest(GroupService.Requests.groupMessageDownloadMedia(GroupUtils.buildConversationUri(convId), messageKey)) })
            }
        }

        /**
         * Retrying an upload has no storage permission check, only the network availability check.
         */
        override fun onSubtitleChanged(convId: String, messageKey: String) {
            UiUtils.runIfNetworkAvailable(this.activity, Runnable { this.groupStore.sendRequest(GroupService.Requests.groupMessageRetryUploadMedia(GroupUtils.buildConversationUri(convId), messageKey)) })
        }
    }

    /**
     * Handles group video messages: onFlagChanged plays a local file, onLinkClicked downloads the
     * media and onLinkLongPressed retries its upload.
     */
    class GroupVideoListener(private val activity: Activity, private val eventTracker: EventTracker, private val groupStore: GroupStore) : StringActionListener {
        override fun onFlagChanged(videoFilename: String, orientation: Boolean) {
            if (PermissionUtils.ensurePermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", 43, R.string.rationale_write_external_storage)) {
                this.eventTracker.initialize(VideoEvents.videoPlayEvent(ChatType.GROUP_CHAT))
                MediaFileUtils.openVideoFile(this.activity, videoFilename)
                // The play event is recorded on every permitted call. The orientation flag only
                // decides whether an asset-open event is also recorded, after the file has been
                // handed to MediaFileUtils.
                if (orientation) {
                    this.eventTracker.initialize(AssetSharingEvents.assetSharingEvent(ChatType.GROUP_CHAT, "VIDEO", "open"))
                }
            }
        }

        override fun onLinkClicked(convId: String, messageKey: String) {
            if (PermissionUtils.ensurePermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", 43, R.string.rationale_write_external_storage)) {
                // The download event is recorded before the network check, so it is counted even
                // when no request ends up being sent.
                this.eventTracker.initialize(VideoEvents.videoDownloadEvent(ChatType.GROUP_CHAT))
                UiUtils.runIfNetworkAvailable(this.activity, Runnable { this.groupStore.sendRequest(GroupService.Requests.groupMessageDownloadMedia(GroupUtils.buildConversationUri(convId), messageKey)) })
            }
        }

        override fun onLinkLongPressed(convId: String, messageKey: String) {
            UiUtils.runIfNetworkAvailable(this.activity, Runnable { this.groupStore.sendRequest(GroupService.Requests.groupMessageRetryUploadMedia(GroupUtils.buildConversationUri(convId), messageKey)) })
        }
    }
}
