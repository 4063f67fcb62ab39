/*
 * Action-bar header for a one-to-one conversation that decides what happens when a user URI
 * arrives. It keeps the activity, a tip-dismissed flag, the remote user as an Optional
 * ComputedValue and the emoticon input panel. The conversation URI, avatar validator and avatar
 * toolbar go to the base header. onUserUriChanged either starts ViewProfileActivity for the given
 * URI or shows a profile-tap tech tip.
 */
package com.norvanor.ui.widget

import android.support.v7.widget.Toolbar
import com.norvanor.R
import com.norvanor.async.ComputedValue
import com.norvanor.chat.UserProfile
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.EmoticonInputPanel
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.ui.activities.ConversationActivity
import com.norvanor.ui.activities.ViewProfileActivity
import com.norvanor.util.Passphrases
import com.google.common.base.Optional

class ConversationToolbarHeader : ActionBarHeaderView {
  private var conversationActivity: ConversationActivity
  private var hasDismissedTip: ComputedValue<Boolean>
  private var remoteUser: ComputedValue<Optional<UserProfile>>
  private var inputPanel: EmoticonInputPanel
  private var sharedUri: String
  private var validator: SafeValidator
  private var headerToolbar: Toolbar

  constructor(
    conversationActivity: ConversationActivity,
    hasDismissedTip: ComputedValue<Boolean>,
    remoteUser: ComputedValue<Optional<UserProfile>>,
    inputContainer: EmoticonInputPanel,
    sharedUri: String,
    validator: SafeValidator,
    headerToolbar: Toolbar,
    appActivity: android.support.v7.app.AppCompatActivity,
    conversationUri: String,
    avatarValidator: SafeValidator,
    avatarToolbar: Toolbar
  ) : super(appActivity, conversationUri, avatarValidator, avatarToolbar) {
    this.conversationActivity = conversationActivity
    this.hasDismissedTip = hasDismissedTip
    this.remoteUser = remoteUser
    inputPanel = inputContainer
    this.sharedUri = sharedUri
    this.validator = validator
    this.headerToolbar = headerToolbar
  }

  override fun setTitle(title: String) {
    conversationActivity.setTitle(title)
  }

  // Either launches the view profile activity or displays the profile tap tech tip
  override fun onUserUriChanged(userUri: String) {
    // The profile opens when hasDismissedTip is false or the remote user is the current user. The
    // tip shows only when the flag is true and the remote user is someone else. Because ||
    // short-circuits, the Optional is unwrapped only when the flag is true, and Guava's get throws
    // if it is absent.
    if (!hasDismissedTip.get() || Passphrases.isCurrentUser(remoteUser.get().get())) {
      ViewProfileActivity.start(conversationActivity, userUri)
    } else {
      // close the input panel so the tap tip doesn't appear below the emoticon input panel
      inputPanel.closeLowerPanel()
      // The activity window's decor view is passed to show as the host of the tip.
      val decor = conversationActivity.getWindow().getDecorView()
      val techTip =
          TechTipView(
              conversationActivity, R.layout.view_tech_tip_outer_circle_profile_tap)
      techTip.show(decor)
    }
  }
}
