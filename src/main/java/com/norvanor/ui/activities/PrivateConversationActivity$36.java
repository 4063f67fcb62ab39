package com.norvanor.ui.activities;

import com.norvanor.ui.EmoticonInputPanel;

final class PrivateConversationActivity$36 implements Runnable {
    final PrivateConversationActivity this$0;

    PrivateConversationActivity$36(PrivateConversationActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Guarded because inputPanel can be null at the time this runs.
        if (this.this$0.inputPanel != null) {
            this.this$0.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard);
        }
    }
}
