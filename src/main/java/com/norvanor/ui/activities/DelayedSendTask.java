/*
 * Delays a typing notification for one channelUri. schedule posts sendTask on a Handler, with at
 * most one pending at a time. When it runs, it sends a TypingNotification through the data model
 * for sendMode 0, or a GroupConversationTypingStarted through the UI models otherwise. It then
 * records lastSentTime and clears scheduled.
 */
package com.norvanor.ui.activities;

import android.os.Handler;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

public final class DelayedSendTask {
    private final BadgeCounts tracker = Alaskaki.getAppModel();
    final String channelUri;
    long lastSentTime = -1;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and
     * sendTask runs on that thread. The fields are unsynchronized, so touch them only from that
     * thread.
     */
    final Handler handler = new Handler();
    boolean scheduled = false;
    final Runnable sendTask = new Runnable() {
        @Override
        public final void run() {
            DelayedSendTask.this.handler.removeCallbacks(DelayedSendTask.this.sendTask);
            if (DelayedSendTask.this.sendMode == 0) {
                BbmdsModel dataModel = Alaskaki.getDataModel();
                dataModel.sendRequest(new ApiClient.Requests.TypingNotification(DelayedSendTask.this.channelUri));
            } else {
                GroupStore uiModels = Alaskaki.getUiModels();
                uiModels.sendRequest(new GroupService.Requests.GroupConversationTypingStarted(DelayedSendTask.this.channelUri));
            }
            DelayedSendTask.this.lastSentTime = System.currentTimeMillis();
            DelayedSendTask.this.scheduled = false;
        }
    };
    final int sendMode;

    public DelayedSendTask(String channelUri, int sendMode) {
        this.sendMode = sendMode;
        this.channelUri = channelUri;
    }

    public final void schedule() {
        if (!this.scheduled) {
            // Calls made while a send is pending do not move the deadline. For example, in mode 0,
            // calls at 0 ms and 3000 ms give one send at 5000 ms.
            this.scheduled = true;
            this.handler.postDelayed(this.sendTask, this.sendMode == 0 ? 5000 : 10000);
        }
    }

    public final void reset() {
        this.handler.removeCallbacks(this.sendTask);
        this.scheduled = false;
        this.lastSentTime = -1;
    }

    public final void cancelIfScheduled() {
        if (this.scheduled) {
            this.handler.removeCallbacks(this.sendTask);
            this.scheduled = false;
        }
    }

}
