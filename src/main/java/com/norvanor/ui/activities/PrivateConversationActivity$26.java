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
        PrivateConversationActivity.access$2900(this.this$0);
        // A null uri keeps the previous attachmentUri. access$3000 and the panel notification
        // still run afterwards.
        if (this.val$uri != null) {
            this.this$0.attachmentUri = this.val$uri;
        }
        PrivateConversationActivity.access$3000(this.this$0);
        this.this$0.emoticonInputPanel.onAttachmentChanged();
    }
}
