/*
 * Click handler that logs a tap on the location quick-share control and delegates to
 * PrivateConversationActivity.shareLocation. It holds no state besides the activity reference.
 */
package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.log.Logger;

final class PrivateConversationLocationClickListener implements View.OnClickListener {
    final PrivateConversationActivity activity;

    PrivateConversationLocationClickListener(PrivateConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("quickshare attach location clicked", PrivateConversationActivity.class);
        this.activity.shareLocation();
    }
}
