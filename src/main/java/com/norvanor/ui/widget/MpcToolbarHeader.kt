/*
 * Keeps the ConversationActivity and the MPC URI, and passes the app activity, conversation URI,
 * avatar validator and avatar toolbar to the base header. Titles are set on the conversation
 * activity, and a user-URI change opens ViewMpcProfileActivity.
 */
package com.norvanor.ui.widget

import android.content.Intent
import android.support.v7.widget.Toolbar
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.ui.activities.ConversationActivity
import com.norvanor.ui.activities.ViewMpcProfileActivity

/**
 * Custom action bar header for the MPC conversation activity
 */
class MpcToolbarHeader : ActionBarHeaderView {
  private var conversationActivity: ConversationActivity
  private var mpcUri: String
  private var contactValidator: SafeValidator
  private var channelToolbar: Toolbar

  constructor(
    conversationActivity: ConversationActivity,
    mpcUri: String,
    contactValidator: SafeValidator,
    channelToolbar: Toolbar,
    appActivity: android.support.v7.app.AppCompatActivity,
    conversationUri: String,
    avatarValidator: SafeValidator,
    avatarToolbar: Toolbar
  ) : super(appActivity, conversationUri, avatarValidator, avatarToolbar) {
    this.conversationActivity = conversationActivity
    this.mpcUri = mpcUri
    this.contactValidator = contactValidator
    this.channelToolbar = channelToolbar
  }

  override fun setTitle(title: String) {
    conversationActivity.setTitle(title)
  }

  /**
   * The userUri argument is not read. The intent carries only the stored MPC URI under "MPCUri",
   * so every user URI that arrives opens the same screen.
   */
  override fun onUserUriChanged(userUri: String) {
    val intent = Intent(conversationActivity, ViewMpcProfileActivity::class.java)
    intent.putExtra("MPCUri", mpcUri)
    conversationActivity.startActivity(intent)
  }
}
