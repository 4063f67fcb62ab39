/*
 * A no-argument callback that opens the group profile for the stored group URI in the given group
 * activity.
 */
package com.norvanor.ui.widget

import com.norvanor.ui.activities.GroupConversationActivity
import com.norvanor.util.GroupUtils

class GroupChatOpener(
  private val activity: GroupConversationActivity,
  private val groupUri: String
) : Function0<Unit> {

  override fun invoke() {
    GroupUtils.openGroupProfile(activity, groupUri)
  }
}
