package com.norvanor.ui.activities;

import android.net.Uri;
import android.view.View;

final class PrivateConversationActivity$26 implements View.OnClickListener {
    final PrivateConversationActivity this$0;
    final Uri val$uri;

    PrivateConversationActivity$26(PrivateConversationActivity this$0, Uri uri) {
        this.this$0 = this$0;
        this.val$uri = uri;
    }

    @Override
    public final void onClick(View v) {
        this.this$0.attachmentRemoved = false;
        // A null uri keeps the previous cameraFileUri. showAttachmentView and the panel notification
        // still run afterwards.
        if (this.val$uri != null) {
            this.this$0.cameraFileUri = this.val$uri;
        }
        this.this$0.showAttachmentView(true);
        this.this$0.inputPanel.setAttachmentShowing(true);
    }
}
