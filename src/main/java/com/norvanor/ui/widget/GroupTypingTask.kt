/*
 * Fills a group conversation's header: a status line that names who is typing or counts members, a
 * title, and a fixed group avatar. evaluate returns early unless the conversation is a group. It
 * then observes the participants filtered by the group URI and checks each one's typing flag.
 * While that participant list is pending, nobody counts as typing, so the member count shows.
 */
package com.norvanor.ui.widget

import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.chat.ConversationFilter
import com.norvanor.async.ObservableMonitor
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.util.StringUtils
import com.norvanor.util.TriState
import com.norvanor.d.text.ConversationText

class GroupTypingTask(
  private val groupUri: String,
  private val header: ActionBarHeaderView
) : ObservableMonitor() {

  override fun evaluate() {
    val dm = Alaskaki.getDataModel()
    val conv = dm.getConversation(groupUri)

    if (!conv.isGroup) {
      return
    }

    // Get conversations associated with the group
    val convFilter = ConversationFilter()
    convFilter.setConversationUriFilter(groupUri)
    val convOf = dm.observeParticipant(convFilter)

    // Collect the names of the users that are currently typing.
    var numTypingUsers = 0
    val sb = StringBuffer()

    if (!convOf.isPending()) {
      for (convOfEntry in convOf.get()) {
        val userUri = convOfEntry.userUri
        // Here the typing key puts the user URI first and the group URI second, for example
        // "u1|g1". The channel and voice-call keys put the conversation URI first.
        if (dm.getTypingUserUri(userUri + "|" + groupUri) == TriState.YES) {
          val user = dm.getUser(userUri)
          val userName = ConversationText.rawName(user)
          if (numTypingUsers > 0) {
            sb.append(", ")
          }
          sb.append(userName)
          ++numTypingUsers
        }
      }
    }

    // Names are joined by ", " and the suffix string is appended directly after the last name. For
    // example, typers "A" and "B" give "A, B" followed by the plural string.
    if (numTypingUsers > 1) {
      val text =
          sb.append(
              header
                  .statusView
                  .get()
                  .getResources()
                  .getString(R.string.group_conversation_are_writing_messages))
      header.statusView.get().setText(text)
    } else if (numTypingUsers == 1) {
      val text =
          sb.append(
              header
                  .statusView
                  .get()
                  .getResources()
                  .getString(R.string.group_conversation_is_writing_a_message))
      header.statusView.get().setText(text)
    } else {
      // The count uses conv.participants, not the filtered list. A size of 2 gives "2 members",
      // while 1 and 0 get no "s".
      val size = conv.participants.size
      val text =
          StringBuilder()
              .append(size)
              .append(" member")
              .append(if (size > 1) "s" else "")
              .toString()
      header.statusView.get().setText(text)
    }

    // Group name or default value.
    val text =
        if (StringUtils.isEmpty(conv.subject))
          // An empty subject falls back to the new_conversation_mpc_header string.
          header
              .nameView
              .get()
              .getContext()
              .getResources()
              .getString(R.string.new_conversation_mpc_header)
        else
          conv.subject
    header.nameView.get().setText(text)

    // Finally, do the avatar.
    val avatarView = header.conversationAvatar
    // The avatar is always the default group drawable, whatever the group is.
    avatarView?.setContent(
        header.nameView.get().getContext().getResources().getDrawable(
            R.drawable.default_avatar_group))
  }
}
