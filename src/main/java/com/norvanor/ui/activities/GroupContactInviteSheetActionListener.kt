/*
 * Bottom sheet action that opens the group member picker for one group, passing its name, the
 * activity's member count and limit, and the cloud-protection flag from Passphrases.
 */
package com.norvanor.ui.activities

import com.norvanor.invite.InviteHelper
import com.norvanor.ui.dialogs.BottomSheetDialogs
import com.norvanor.util.Passphrases

class GroupContactInviteSheetActionListener(private val activity: GroupConversationActivity, private val groupId: String) : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {
    override fun onAction() {
        // The group is looked up on every tap, so the picker gets its values as they are at that
        // moment.
        val group = activity.groupsModel.getGroup(groupId)
        // inviteCount must hold an Int here, or the cast throws ClassCastException.
        InviteHelper.openGroupMemberPicker(activity, groupId, group.name, activity.memberCount.get() as Int, activity.memberLimit, Passphrases.isCloudProtectedUser(group))
    }
}
