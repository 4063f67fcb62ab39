/*
 * Helpers that find the other party of a header's conversation. remoteUserValue resolves the
 * conversation's first participant to a profile. remoteUserMonitor calls that value and counts as
 * satisfied only once the profile's URI is non-empty, handing that URI to the header's
 * onUserUriChanged just before it returns true.
 */
package com.norvanor.ui.widget

import com.norvanor.Alaskaki
import com.norvanor.async.ComputedValue
import com.norvanor.async.ConditionalMonitor
import com.norvanor.chat.UserProfile
import com.norvanor.ui.ActionBarHeaderView

public object ConversationHeaderKt {

  fun remoteUserValue(header: ActionBarHeaderView): ComputedValue<UserProfile> {
    return object: ComputedValue<UserProfile>() {
      override fun compute(): UserProfile {
        val dm = Alaskaki.getDataModel()
        val conv = dm.getConversation(header.conversationUri)
        val participants = conv.participants

        // With no participants, a new UserProfile() is returned instead of an index failure.
        if (participants.size > 0) {
          return dm.getUser(participants.get(0))
        }
        return UserProfile()
      }
    }
  }

  fun remoteUserMonitor(header: ActionBarHeaderView): ConditionalMonitor {
    return object: ConditionalMonitor() {
      override fun isSatisfied(): Boolean {
        val remoteUri = ConversationHeaderKt.remoteUserValue(header).get().uri
        if (remoteUri.isEmpty()) {
          return false
        }
        header.onUserUriChanged(remoteUri)
        return true
      }
    }
  }
}
