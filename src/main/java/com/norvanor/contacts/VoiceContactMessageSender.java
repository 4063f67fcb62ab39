/*
 * Runs when the contact's conversation future completes. It reads the conversation URI and
 * registers a Condition with ConditionalMonitor that checks the user's state each time it is
 * tested. The condition returns true, and signals the service, once the message has been sent or
 * cannot be sent. For protected users it starts one key exchange per service and keeps waiting. If
 * the future fails, the service is signalled with success left false.
 */
package com.norvanor.contacts;

import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;

final class VoiceContactMessageSender implements Runnable {
    final VoiceCommandService service;
    final ListenableFuture future;
    final String userUri;
    final String text;

    VoiceContactMessageSender(VoiceCommandService service, ListenableFuture future, String userUri, String text) {
        this.service = service;
        this.future = future;
        this.userUri = userUri;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            // Because this runs as the future's listener, get returns without blocking. A failed
            // future throws here and ends in the catch below.
            final String conversationUri = (String) future.get();

            ConditionalMonitor.startWatching(new Condition(){
                @Override
                public final boolean test() throws ObservableException {
                    Logger.debug("VoiceCommand: run: conversationUri=" + conversationUri + " for userUri=" + userUri);
                    final BbmdsModel model = Alaskaki.getDataModel();
                    UserProfile user = model.getUser(userUri);
                    boolean isDone = false;
                    // Three outcomes: YES lets the send or key-exchange logic run, NO gives up,
                    // and any other state returns false so the outcome stays open.
                    if (user.shareState == TriState.YES) {
                        // When secure send is allowed, no message is sent on this pass. A key
                        // exchange starts if secure send is required; otherwise the attempt ends
                        // without success.
                        if (Passphrases.isSecureSendAllowed(model, user)) {
                            // We must exchange secure send keys before sending
                          Logger.debug("VoiceCommand: Protected user, need to setup before sending message for " + userUri);
                            if (Passphrases.isSecureSendRequired(model, user)) {
                                // The flag lives on the service, so repeated tests of this
                                // condition send the key exchange request only once.
                                if (!service.keyExchangeStarted) {
                                    String passphrase = Passphrases.generatePassphrase(service.getApplicationContext());
                                    Passphrases.sendKeyExchangeRequest(userUri, passphrase, true);
                                    Logger.debug("VoiceCommand: started key exchange for " + userUri);
                                    service.keyExchangeStarted = true;
                                } else {
                                  Logger.debug("VoiceCommand: Already started key exchange for " + userUri + " will just wait longer...");
                                }
                            } else {
                              Logger.warn("VoiceCommand: Not AutoKeyExchangeCapable, can not send message now to " + userUri);
                                isDone = true;
                            }
                        } else {
                          Logger.debug("VoiceCommand: conversation ready, will send message now " + userUri);
                            // The single conversation URI is wrapped in a list to form the text
                            // message request.
                            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.textMessage(text, Lists.newArrayList(new String[]{
                                    conversationUri
                            })));
                            // Set before signalDone, whose lock the waiting thread reacquires, so
                            // performAction then reads true.
                            service.success = true;
                            Logger.debug("VoiceCommand: Message sent to conversationUri=" + conversationUri + " userUri=" + userUri);
                            isDone = true;
                        }
                    } else if (user.shareState == TriState.NO) {
                      Logger.error("VoiceCommand: User doesn't exist for " + userUri + " can not send message from voice");
                        isDone = true;
                    } else {
                      Logger.debug("VoiceCommand: User data not ready yet for " + userUri);
                    }

                    // isDone is true only after a send or a definite failure. Only then is the
                    // waiting service thread released.
                    if (isDone) {
                        service.signalDone();
                    }

                    return isDone;
                }
            });
        } catch (Exception e) {
            // Any failure from the future or from registering the condition releases the waiter at
            // once instead of letting it run out the 20-second limit.
            Logger.error(e, "VoiceCommand: Failed to send message to userUri=" + userUri);
            service.signalDone();
        }
    }
}
