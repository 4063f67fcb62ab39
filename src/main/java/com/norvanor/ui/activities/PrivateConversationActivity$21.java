package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.log.Logger;

final class PrivateConversationActivity$21 implements View.OnClickListener {
    final PrivateConversationActivity this$0;

    PrivateConversationActivity$21(PrivateConversationActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View v) {
        // Quick-share location button. It logs the click, then hands off to attachLocation.
        Logger.info("quickshare attach location clicked", PrivateConversationActivity.class);
        this.this$0.shareLocation();
    }
}
