package com.norvanor.ui.activities

import com.norvanor.invite.InviteHelper
import com.norvanor.ui.dialogs.BottomSheetDialogs

/**
 * Bottom sheet item that starts a barcode scan tied to this group id.
 */
class GroupBarcodeInviteSheetActionListener(private val activity: GroupConversationActivity, private val groupId: String) : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {

    override fun onAction() {
        // 10022 is the request code the activity receives the scan result with
        InviteHelper.startBarcodeScan(activity, 10022, groupId)
    }
}
