/*
 * Listener that ChannelUtil.openChannelChat attaches to the conversation-creation future. When
 * run, it reads the conversation uri from the future and opens ConversationActivity for it.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.Intent;

import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ConversationActivity;
import com.google.common.util.concurrent.ListenableFuture;

final class OpenChannelChatRunnable implements Runnable {
    final ListenableFuture future;
    final Activity activity;

    OpenChannelChatRunnable(ListenableFuture future, Activity activity) {
        this.future = future;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // get() rethrows a failed creation, which lands in the catch and is logged instead of
            // opening a screen.
            String conversationUri = (String) this.future.get();
            Logger.info("Starting channel chat");
            Intent intent = new Intent(this.activity, ConversationActivity.class);
            intent.putExtra("conversation_uri", conversationUri);
            this.activity.startActivity(intent);
            Logger.info("open", "Conversation");
        } catch (Exception e) {
            Logger.error(e, "Failed to open channel chat activity", new Object[0]);
        }
    }
}
