/*
 * Fills a one-to-one conversation header from the remote user and the media call state: avatar,
 * title, status line, progress view, music icon and margins. evaluate finds the remote user
 * through ConversationHeaderKt.remoteUserValue and returns while that URI is empty. The status
 * text comes from the first case that holds: an active call with the user, then a connected call
 * showing its duration, then typing, then text built from the profile. After that, the texts, the
 * cloud drawable and the status margin are applied.
 */
package com.norvanor.ui.widget

import android.view.View
import android.widget.LinearLayout
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.ObservableMonitor
import com.norvanor.call.MediaCallManager
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.util.Passphrases
import com.norvanor.util.UiUtils
import com.norvanor.util.TriState
import com.norvanor.d.text.ConversationText
import kotlin.text.isBlank

class VoiceCallHeaderTask : ObservableMonitor {
  private var header: ActionBarHeaderView

  constructor(header: ActionBarHeaderView) {
    this.header = header
  }

  public override fun evaluate() {
    val remoteUri = ConversationHeaderKt.remoteUserValue(header).get().uri
    val dm = Alaskaki.getDataModel()

    if (remoteUri.isEmpty()) {
      // We don't have a remote party URI yet.
      return
    }

    val callManager = MediaCallManager.getInstance(header.activity)
    val user = dm.getUser(remoteUri)
    val avatarView = header.conversationAvatar
    var titleText = ConversationText.rawName(user)
    avatarView?.setContent(user)
    val isActiveCall = callManager.isActiveCallWithContact(user)
    val isCalling = callManager.isConnectedToContact(user)
    val isMuted = callManager.isMuted()
    val duration = callManager.getCallDuration()
    var subStatusText = ""
    val subStatus = header.findViewById(R.id.voice_call_progress)

    // isActiveCall is tested before isCalling, so when both hold, the progress view and the
    // calling or connecting text win over the duration.
    if (isActiveCall) {
      subStatus?.setVisibility(View.VISIBLE)
      // Call state 2 selects the calling string; every other state shows connecting.
      if (callManager.getCallState() == 2) {
        subStatusText = header.activity.getString(R.string.voicecall_status_calling)
      } else {
        subStatusText = header.activity.getString(R.string.voicecall_status_connecting)
      }
    } else if (isCalling) {
      subStatus?.setVisibility(View.GONE)
      val formattedDuration = UiUtils.formatDurationMillis(duration)

      // Mute is checked before video availability. All three texts format the same duration
      // through UiUtils.formatDurationMillis.
      if (isMuted) {
        subStatusText = header.activity.getString(
            R.string.voicecall_status_duration_while_mute, formattedDuration)
      } else if (callManager.isVideoCallAvailable()) {
        subStatusText = header.activity.getString(
            R.string.secure_voicecall_status_duration, formattedDuration)
      } else {
        subStatusText = header.activity.getString(
            R.string.voicecall_status_duration, formattedDuration)
      }
    } else {
      subStatus?.setVisibility(View.GONE)

      // Here the typing key is the remote user URI followed by the conversation URI, for example
      // "u1|c1".
      if (dm.getTypingUserUri(
          remoteUri + "|" + header.conversationUri) == TriState.YES) {
        // Individual User typing
        subStatusText = header.activity.getResources().getString(
            R.string.conversation_is_writing_a_message)
      } else if (ConversationText.isNotSelf(ConversationHeaderKt.remoteUserValue(header).get().uri)) {
        // A user with a group id gets header.getSubtitle. Any other user gets the display name of
        // the conversation found by their first alias, or an empty string when no conversation is
        // found.
        if (ConversationText.hasGroupId(ConversationHeaderKt.remoteUserValue(header).get()))
          subStatusText = header.getSubtitle(ConversationHeaderKt.remoteUserValue(header).get())
        else {
          val conversation = ConversationText.findConversationByName(
              ConversationText.firstAliasValue(ConversationHeaderKt.remoteUserValue(header).get()))
          subStatusText =
              if (conversation != null) conversation.displayName else ""
        }
      } else if (ConversationText.hasGroupId(user)) {
        subStatusText = header.getSubtitle(user)
      } else {
        // The now-playing message is used only when music updates are on and the message is
        // non-empty; otherwise the personal message is used. An empty formatted result falls back
        // to currentStatus.
        subStatusText = ConversationText.formatStatusText(
            header.activity,
            if (dm.isReceiveMusicUpdates() && !user.nowPlayingMessage.isEmpty())
              user.nowPlayingMessage
            else
              user.personalMessage,
            user.currentStatus)
        if (subStatusText.isEmpty()) {
          subStatusText = user.currentStatus
        }
      }
    }

    // Update now playing status info:
    if (header.musicIcon.isPresent()) {
      val shouldShowMusicIcon = Alaskaki.getDataModel().isReceiveMusicUpdates() && !user.nowPlayingMessage.isEmpty()
      header.musicIcon.get().setVisibility(if (shouldShowMusicIcon) View.VISIBLE else View.GONE)
    }

    // A non-empty now-playing message sets this flag even when showBusy is false. The flag only
    // decides whether the status view's left margin gets padding.
    val shouldShowBusyIcon = user.showBusy || !user.nowPlayingMessage.isEmpty()

    // Account for now playing icon instead of busy icon
    val actionBarPadding = header.activity.getResources().getDimensionPixelSize(
        R.dimen.status_action_bar_padding)
    header.activity.getResources().getDimensionPixelSize(
        R.dimen.status_action_bar_avatar_busy_icon_width)
    // padding gets status_action_bar_padding only when the music icon is present and visible. For
    // example, a padding of 8 px gives a margin of 8 when shouldShowBusyIcon is true, and 0
    // otherwise.
    var padding = 0
    header.setTitle(titleText);

    // Basic text display
    if (header.nameView.isPresent()) {
      header.nameView.get().setText(
          titleText)
      // The drawable order is left, top, right, bottom. The cloud icon therefore sits on the left
      // in LTR and on the right in RTL, and 0 means no drawable.
      if (Passphrases.isCurrentUser(ConversationHeaderKt.remoteUserValue(header).get())) {
        val rtl = UiUtils.isRtlConfiguration(header.nameView.get().getContext().getResources().getConfiguration())
        header.nameView.get().setCompoundDrawablesWithIntrinsicBounds(
            if (rtl) 0 else R.drawable.ic_locker_cloud_header,
            0,
            if (rtl) R.drawable.ic_locker_cloud_header else 0,
            0)
      } else {
        // For other users all four drawables are cleared, so a cloud set by an earlier evaluate
        // does not remain.
        header.nameView.get().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
      }
      var layoutParams = header.nameView.get().getLayoutParams() as LinearLayout.LayoutParams
      layoutParams.leftMargin = 0
    }

    if (header.statusView.isPresent()) {
      header.statusView.get().setText(
          subStatusText)
      // isBlank also hides text that is only whitespace.
      header.statusView.get().setVisibility(
          if (subStatusText.isBlank()) View.GONE else View.VISIBLE)
      padding += if (header.musicIcon.isPresent() && header.musicIcon.get().getVisibility() == View.VISIBLE)
        actionBarPadding
      else
        0
      var layoutParams = header.statusView.get().getLayoutParams() as LinearLayout.LayoutParams
      layoutParams.leftMargin = if (shouldShowBusyIcon) padding else 0
    }

    if (ConversationText.hasGroupId(user) && header.statusView.isPresent()) {
      header.statusView.get().setAlpha(0.5f)
    }
  }
}
