/*
 * Action-bar header for a channel conversation. It keeps the ConversationActivity and the channel
 * URI, and hands the app activity, conversation URI, avatar validator and avatar toolbar to the
 * base header. Titles are set on the conversation activity, and a user-URI change opens
 * ChannelDetailsActivity for this channel.
 */
package com.norvanor.ui.widget

import android.content.Intent
import android.support.v7.widget.Toolbar
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.ui.activities.ChannelDetailsActivity
import com.norvanor.ui.activities.ConversationActivity

class ChannelToolbarHeader : ActionBarHeaderView {
  private var conversationActivity: ConversationActivity
  private var channelUri: String
  private var contactUri: String
  private var contactValidator: SafeValidator
  private var channelToolbar: Toolbar

  constructor(
    conversationActivity: ConversationActivity,
    channelUri: String,
    contactUri: String,
    contactValidator: SafeValidator,
    channelToolbar: Toolbar,
    appActivity: android.support.v7.app.AppCompatActivity,
    conversationUri: String,
    avatarValidator: SafeValidator,
    avatarToolbar: Toolbar
  ) : super(appActivity, conversationUri, avatarValidator, avatarToolbar) {
    this.conversationActivity = conversationActivity
    this.channelUri = channelUri
    this.contactUri = contactUri
    this.contactValidator = contactValidator
    this.channelToolbar = channelToolbar
  }

  override fun setTitle(title: String) {
    conversationActivity.setTitle(title)
  }

  /**
   * The userUri argument is not read. The intent carries the stored channel URI under
   * "bbm_channel_uri" and sets "from_conversation_activity" to true, so every user URI that
   * arrives opens the same details screen.
   */
  override fun onUserUriChanged(userUri: String) {
    val intent = Intent(conversationActivity, ChannelDetailsActivity::class.java)
    intent.putExtra("bbm_channel_uri", channelUri)
    if (conversationActivity != null &&
        conversationActivity is ConversationActivity) {
      intent.putExtra("from_conversation_activity", true)
    }
    conversationActivity.startActivity(intent)
  }
}
