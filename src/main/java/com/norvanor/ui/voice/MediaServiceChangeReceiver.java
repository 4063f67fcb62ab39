/*
 * Turns notification broadcasts into call actions and sends inline replies as text messages. The
 * intent's action selects at most one of hang up, mute toggle, answer or reject. Answering also
 * sends the call pending intent for the current peer. Separately from the action, remote-input
 * results are checked for reply text and a conversation uri, and a message is sent only when both
 * are non-empty.
 */
package com.norvanor.ui.voice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.ui.notifications.NotificationIntents;
import com.google.common.collect.Lists;

/**
 * Handles call actions and inline replies coming from notifications.
 */
public class MediaServiceChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Read before the action checks because a reply can come with any action, including
            // one that matches none of the call branches.
            Bundle input = RemoteInput.getResultsFromIntent(intent);
            if ("com.norvanor.endcall".equals(intent.getAction())) {
                Logger.info("ACTION_END_CALL received", MediaServiceChangeReceiver.class);
                MediaCallManager.getInstance(context).hangUp();
            } else if ("com.norvanor.mutetoggle".equals(intent.getAction())) {
                Logger.info("ACTION_TOGGLE_MUTE received", MediaServiceChangeReceiver.class);
                MediaCallManager.getInstance(context).toggleMute();
            } else if ("com.norvanor.accept".equals(intent.getAction())) {
                Logger.info("ACTION_ACCEPT_CALL received", MediaServiceChangeReceiver.class);
                // Answering comes first and the peer uri is read afterwards; if the pending intent
                // was cancelled, the failure is only logged and the call stays answered.
                MediaCallManager.getInstance(context).answerCall(false);

                try {
                    NotificationIntents.getCallIntent(context, MediaCallManager.getInstance(context).getPeerUri()).send();
                } catch (PendingIntent.CanceledException e) {
                    Logger.error(e);
                }

            } else if ("com.norvanor.reject".equals(intent.getAction())) {
                Logger.info("ACTION_REJECT_CALL received", MediaServiceChangeReceiver.class);
                MediaCallManager.getInstance(context).rejectCall();
            }

            if (input != null) {
                final CharSequence reply = input.getCharSequence("remoteInput");

                final String conversationUri = intent.getStringExtra("conversationUri");
                // isEmpty rejects both null and zero-length values.
                if (!TextUtils.isEmpty(reply) && !TextUtils.isEmpty(conversationUri)) {
                    String text = reply.toString();
                    // The single conversation uri is wrapped in a one-element list for the message
                    // request.
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.textMessage(text, Lists.newArrayList(new String[]{conversationUri})));
                }
            }
        }
    }
}
