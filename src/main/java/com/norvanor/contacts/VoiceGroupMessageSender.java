/*
 * Runs when a group's conversation lookup completes. It reads the conversation URI, sends the text
 * as a group message and sets the service's success flag. If anything throws, the error is logged
 * and success stays false. In both cases it then calls signalDone, so performAction stops waiting.
 */
package com.norvanor.contacts;

import com.norvanor.Alaskaki;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.google.common.util.concurrent.ListenableFuture;

final class VoiceGroupMessageSender implements Runnable {
    final VoiceCommandService service;
    final ListenableFuture future;
    final String groupUri;
    final String text;

    VoiceGroupMessageSender(VoiceCommandService service, ListenableFuture future, String groupUri, String text) {
        this.service = service;
        this.future = future;
        this.groupUri = groupUri;
        this.text = text;
    }

    @Override
    public final void run() {
        String conversationUri;
        try {
            conversationUri = (String) future.get();
            Logger.debug("VoiceCommand: conversationUri=" + conversationUri + " for groupUri=" + groupUri);
            Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMessageSend(conversationUri, text));
            service.success = true;
        } catch (Exception e) {
            Logger.error(e, "VoiceCommand: Failed to send message to groupUri=" + groupUri);
        }

        // This call is outside the try, so it runs after both a send and a failure.
        service.signalDone();
    }
}
