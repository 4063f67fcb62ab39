/*
 * Draws a channel conversation's action-bar header from the data model: avatar, name and status
 * line. evaluate stops before touching any view when the channel URI is empty or the channel is
 * not subscribed. For a service-role channel with a sender URI, the owner's profile replaces the
 * channel in both avatar and name, provided that profile's shareState is YES. The status line
 * takes the first case that holds, in this order: typing, bot, schedule status, custom status,
 * description. When none holds, the status line is hidden.
 */
package com.norvanor.ui.widget

import android.text.TextUtils
import android.view.View
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.ObservableMonitor
import com.norvanor.log.Logger
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.util.ChannelUtil
import com.norvanor.util.StringUtils
import com.norvanor.util.TriState
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText

class ChannelHeaderTask(
  private val channelUri: String,
  private val senderUri: String,
  private val header: ActionBarHeaderView,
  private val conversationUri: String?
) : ObservableMonitor() {

  public override fun evaluate() {
    val dm = Alaskaki.getDataModel()

    if (StringUtils.isEmpty(channelUri)) {
      Logger.warn("ChannelsMainToolbar missing channel uri")
      return
    }

    val channelOb = dm.getChannel(channelUri)

    // Nothing is drawn until the channel is subscribed. An unsubscribed channel leaves the header as
    // it was.
    if (!channelOb.subscribed) {
      return
    }

    val hasSender = !TextUtils.isEmpty(senderUri)
    val isOwnedByChannel = ChannelUtil.isServiceRole(channelOb.role)
    // isBot needs both a service-role channel and a non-empty sender URI, so a service channel
    // opened without a sender is drawn as a plain channel.
    val isBot = isOwnedByChannel && hasSender
    var senderUser: UserProfile? = null

    if (isBot && !TextUtils.isEmpty(channelOb.ownerUri)) {
      senderUser = Alaskaki.getDataModel().getUser(channelOb.ownerUri)
      // An owner whose shareState is not YES is dropped, so the avatar and name fall back to the
      // channel itself.
      if (senderUser.shareState != TriState.YES) {
        senderUser = null
      }
    }

    // Set header info and avatar
    val avatarView = header.conversationAvatar

    if (senderUser != null && avatarView != null) {
      avatarView.setContent(senderUser)
    } else if (avatarView != null) {
      avatarView.setContent(channelOb)
    }

    // set name
    header.nameView.get().setText(if (senderUser == null) channelOb.name else ConversationText.rawName(
        senderUser))

    // set status
    val status = header.statusView.get()
    val context = status.getContext()

    status.setVisibility(View.VISIBLE)
    // Typing is checked only when both URIs are non-empty. The key is the conversation URI, then
    // "|", then the sender URI; for example "c1" and "u1" give "c1|u1".
    if (!TextUtils.isEmpty(conversationUri) && !TextUtils.isEmpty(senderUri) && dm.getTypingUserUri(
        conversationUri + "|" + senderUri) == TriState.YES) {
      // Channel typing
      status.setText(R.string.conversation_is_writing_a_message)
    } else if (isBot) {
      status.setText(context.getString(R.string.bot))
    } else if (!ChannelUtil.channelScheduleStatus(status.getContext(), channelOb).isEmpty()) {
      status.setText(ChannelUtil.channelScheduleStatus(status.getContext(), channelOb))
    } else if (!StringUtils.isEmpty(channelOb.customStatus)) {
      status.setText(channelOb.customStatus)
      status.setVisibility(View.VISIBLE)
    } else if (!StringUtils.isEmpty(channelOb.description)) {
      status.setText(channelOb.description)
      status.setVisibility(View.VISIBLE)
    } else {
      status.setVisibility(View.GONE)
    }
  }
}
