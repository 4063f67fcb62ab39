/*
 * Draws a group chat's header from the UI models: avatar, member-count status and title. evaluate
 * writes nothing unless the current user is a group admin and the group conversation's exists flag
 * is YES. The member count comes from the group store, and the title depends on whether this is
 * the group's default chat.
 */
package com.norvanor.ui.widget

import android.text.TextUtils
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.ComputedValue
import com.norvanor.async.ObservableMonitor
import com.norvanor.group.GroupStore
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.util.TriState

class GroupHeaderTask(
  private val groupUri: String,
  private val conversationUri: String?,
  private val header: ActionBarHeaderView,
  private val groupStore: GroupStore
) : ObservableMonitor() {

  override fun evaluate() {
    // Set group avatar and title.
    val gso = Alaskaki.getUiModels().getGroup(groupUri)
    // For a non-admin, none of the header's views are written, so they keep whatever they showed
    // before.
    if (gso.isAdmin) {
      val gc = Alaskaki.getUiModels().getGroupConversation(conversationUri)
      // Drawing waits until the core has answered for the group's chat, whose fields it reads.
      if (gc.exists != TriState.YES) {
        return
      }

      // Both branches draw the group avatar. Only a non-empty conversation URI also passes
      // gc.groupDefault to the avatar decorator.
      if (!TextUtils.isEmpty(conversationUri)) {
        val avatarView = header.conversationAvatar
        avatarView?.setContentWithDecorator(gso, gc.groupDefault)
      } else {
        val avatarView = header.conversationAvatar
        avatarView?.setContent(gso)
      }

      // Keep the group members counter updated.
      val membersOb =
          object : ComputedValue<Int>() {
            override fun compute(): Int {
              return groupStore.queryGroupMembers(groupUri).get().size
            }
          }
      // Only counts above 1 use the plural string, so 0 and 1 both use the singular one. For
      // example, 1 member gives the singular text and 3 members give the plural text.
      if (membersOb.get() > 1) {
        header
            .statusView
            .get()
            .setText(
                header
                    .statusView
                    .get()
                    .getContext()
                    .getResources()
                    .getString(R.string.new_group_header_counter_plural, membersOb.get()))
      } else {
        header
            .statusView
            .get()
            .setText(
                header
                    .statusView
                    .get()
                    .getContext()
                    .getResources()
                    .getString(R.string.new_group_header_counter_singular, membersOb.get()))
      }

      // Set group name or keystring.
      if (gc.groupDefault) {
        // The default chat shows the group name alone.
        header.nameView.get().setText(gso.name)
      } else {
        // Outside the default chat, the title combines the group name with the chat's subject.
        header
            .nameView
            .get()
            .setText(
                Alaskaki.ctx!!
                    .getResources()
                    .getString(
                        R.string.chats_group_chat_item_title, gso.name, gc.subject))
      }
    }
  }
}
