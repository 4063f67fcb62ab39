package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.log.Logger;

final class PrivateConversationActivity$35 implements View.OnClickListener {
    final PrivateConversationActivity this$0;

    PrivateConversationActivity$35(PrivateConversationActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("mAttachmentView RemoveAttachment Clicked", PrivateConversationActivity.class);
        // Remove button on the attachment view. It logs, then delegates to the activity.
        this.this$0.cancelAttachment();
    }
}
