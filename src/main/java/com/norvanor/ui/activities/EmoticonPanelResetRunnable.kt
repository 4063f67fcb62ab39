/*
 * Puts the input panel's timebomb state back to NoValueSet with -1, and skips this when inputPanel
 * is null.
 */
package com.norvanor.ui.activities

import com.norvanor.ui.EmoticonInputPanel

internal class EmoticonPanelResetRunnable(private val activity: ConversationActivity) : Runnable {
    override fun run() {
        activity.inputPanel?.setTimebombState(EmoticonInputPanel.TimebombState.NoValueSet, -1)
    }
}
