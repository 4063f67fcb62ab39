package com.norvanor.ui.activities

import com.norvanor.ui.dialogs.CloudDirectorySetupDialog

/**
 * Dismisses the setup dialog and resets feedbackDialog, but only when feedbackDialog.isPresent() is true.
 */
internal class SetupCompleteListener(private val activity: MainActivity) : CloudDirectorySetupDialog.OnSetupCompleteListener {
    override fun onSetupComplete() {
        if (activity.feedbackDialog.isPresent()) {
            (activity.feedbackDialog.get() as CloudDirectorySetupDialog).dismiss()
            activity.feedbackDialog = com.google.common.base.Optional.absent()
        }
    }
}
