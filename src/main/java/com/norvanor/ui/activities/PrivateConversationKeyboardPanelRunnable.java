package com.norvanor.ui.activities;

import com.norvanor.ui.EmoticonInputPanel;

final class PrivateConversationKeyboardPanelRunnable implements Runnable {
    final PrivateConversationActivity activity;

    PrivateConversationKeyboardPanelRunnable(PrivateConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Guarded because inputPanel can be null at the time this runs.
        if (this.activity.inputPanel != null) {
            this.activity.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard);
        }
    }
}
