/*
 * Starts an invite for the group by registering a GroupInviteHandler as a consumer on the shared
 * connection and then sending a group QR code request for the activity's group URI. A fresh random
 * id is given to the handler and set as the request's cookie, tying this request to this handler.
 */
package com.norvanor.ui.activities

import com.norvanor.Alaskaki
import com.norvanor.group.GroupService
import com.norvanor.ui.animation.GroupInviteHandler
import com.norvanor.ui.dialogs.BottomSheetDialogs
import java.util.UUID

class GroupEmailInviteSheetActionListener(private val activity: GroupConversationActivity, private val groupId: String) : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {

    override fun onAction() {
        // A new id on each action keeps repeated taps from sharing one cookie.
        val requestId = UUID.randomUUID().toString()
        val group = activity.groupsModel.getGroup(groupId)
        val groupInviteHandler = GroupInviteHandler(activity, requestId, group)

        // The handler is registered before the request carrying the same id is sent
        Alaskaki.getInstance()
        Alaskaki.getUiModels().globalCache.connection.addConsumer(groupInviteHandler)
        Alaskaki.getInstance()
        Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupQRCodeGet(activity.groupUri).setCookie(requestId))
    }
}
