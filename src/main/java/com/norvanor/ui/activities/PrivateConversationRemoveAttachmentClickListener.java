/*
 * Click handler for the attachment view's remove control. It logs the click and calls
 * cancelAttachment on the PrivateConversationActivity it was built with, and it holds no other
 * state.
 */
package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.log.Logger;

final class PrivateConversationRemoveAttachmentClickListener implements View.OnClickListener {
    final PrivateConversationActivity activity;

    PrivateConversationRemoveAttachmentClickListener(PrivateConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("mAttachmentView RemoveAttachment Clicked", PrivateConversationActivity.class);
        this.activity.cancelAttachment();
    }
}
