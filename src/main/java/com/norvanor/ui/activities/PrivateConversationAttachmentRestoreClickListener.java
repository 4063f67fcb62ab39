/*
 * Restores a removed attachment on click: it clears attachmentRemoved, takes the given Uri as
 * cameraFileUri only when it is non-null, shows the attachment view, and tells the input panel
 * that an attachment is showing.
 */
package com.norvanor.ui.activities;

import android.net.Uri;
import android.view.View;

final class PrivateConversationAttachmentRestoreClickListener implements View.OnClickListener {
    final PrivateConversationActivity activity;
    final Uri uri;

    PrivateConversationAttachmentRestoreClickListener(PrivateConversationActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        this.activity.attachmentRemoved = false;
        // A null uri keeps the previous cameraFileUri. showAttachmentView and the panel notification
        // still run afterwards.
        if (this.uri != null) {
            this.activity.cameraFileUri = this.uri;
        }
        this.activity.showAttachmentView(true);
        this.activity.inputPanel.setAttachmentShowing(true);
    }
}
