package com.norvanor.ui.widget

import android.support.v7.widget.Toolbar
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.ui.activities.GroupConversationActivity
import com.norvanor.util.GroupUtils

/**
 * Header for group conversations. The title is forwarded to the owning activity.
 */
class GroupToolbarHeader : ActionBarHeaderView {
  private var groupActivity: GroupConversationActivity
  private var groupUri: String
  private var groupValidator: SafeValidator
  private var groupToolbar: Toolbar

  constructor(
    activity: GroupConversationActivity,
    groupUri: String,
    groupValidator: SafeValidator,
    groupToolbar: Toolbar,
    appActivity: android.support.v7.app.AppCompatActivity,
    conversationUri: String,
    avatarValidator: SafeValidator,
    avatarToolbar: Toolbar
  ) : super(appActivity, conversationUri, avatarValidator, avatarToolbar) {
    this.groupActivity = activity
    this.groupUri = groupUri
    this.groupValidator = groupValidator
    this.groupToolbar = groupToolbar
  }

  override fun setTitle(title: String) {
    groupActivity.setTitle(title)
  }

  /**
   * The user URI is ignored. Every tap opens the profile of the group this header was built for.
   */
  override fun onUserUriChanged(userUri: String) {
    GroupUtils.openGroupProfile(groupActivity, groupUri)
  }
}
