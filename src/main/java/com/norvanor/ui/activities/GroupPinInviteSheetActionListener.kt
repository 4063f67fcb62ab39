/*
 * Opens the group invite screen for one group.
 */
package com.norvanor.ui.activities

import com.norvanor.invite.InviteHelper
import com.norvanor.ui.dialogs.BottomSheetDialogs
import com.norvanor.util.Passphrases

class GroupPinInviteSheetActionListener(private val activity: GroupConversationActivity, private val groupId: String) : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {
    override fun onAction() {
        val group = activity.groupsModel.getGroup(groupId)
        // The last argument reports whether Passphrases treats the group as cloud protected.
        InviteHelper.openGroupInvite(activity, groupId, group.name, Passphrases.isCloudProtectedUser(group))
    }
}
