/*
 * Handles verified voice-assistant requests to send a message to a contact. It takes the recipient
 * chat id and text from the intent extras and posts the lookup to the main thread, choosing the
 * contact or group path by URI prefix. It then blocks the calling thread on lock for up to 20
 * seconds until a sender calls signalDone. The method returns the success flag that the senders
 * set. done and success are reset for each request, while keyExchangeStarted is shared with the
 * contact sender and is not reset here.
 */
package com.norvanor.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.util.GroupUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class VoiceCommandService extends com.google.android.search.verification.client.SearchActionVerificationClientService {
    /**
     * Monitor guarding done. performAction waits on it and signalDone notifies it.
     */
    private final Object lock = new Object();
    private boolean done;
    /**
     * Written by the sender runnables and read by performAction after the wait. It is
     * package-private so those senders can set it.
     */
    boolean success;
    /**
     * Set by VoiceContactMessageSender so that a key exchange is requested at most once per
     * service instance.
     */
    boolean keyExchangeStarted;

    public VoiceCommandService() {
        Logger.debug("VoiceCommand: VoiceCommand service created");
    }

    @Override
    public final boolean isTestingMode() {
        return super.isTestingMode();
    }

    @Override
    public final boolean performAction(Intent intent, final boolean isVerified, final Bundle bundle) {
        Logger.debug("VoiceCommand: intent=" + intent + " isVerified=" + isVerified + " bundle=" + bundle);
        // Unverified requests return false without their intent being inspected.
        if(!isVerified) {
            Logger.warn("Ignoring intent=" + intent + " bundle=" + bundle);
        } else {
            if(intent != null) {
                Bundle extras = intent.getExtras();
                // Only the send-message action is acted on. Any other action is logged and
                // dropped.
                boolean isSuccessIntent = "com.google.android.voicesearch.SEND_MESSAGE_TO_CONTACTS".equals(intent.getAction());
                if(isSuccessIntent) {
                    if(extras != null) {
                        final String contactsDbUri = extras.getString("com.google.android.voicesearch.extra.RECIPIENT_CONTACT_URI");
                        final String userUri = extras.getString("com.google.android.voicesearch.extra.RECIPIENT_CONTACT_CHAT_ID");
                        final String text = extras.getString("android.intent.extra.TEXT");
                        // The chat id and the text are both required. contactsDbUri may be
                        // missing, since it is only logged.
                        if(TextUtils.isEmpty(userUri) || TextUtils.isEmpty(text)) {
                            Logger.debug("VoiceCommand: Ignoring intent missing mandatory extras userUri=" + userUri + " contactsDbUri=" + contactsDbUri);
                        } else {
                            Logger.debug("VoiceCommand: about to pass to UI thread for userUri=" + userUri + " contactsDbUri=" + contactsDbUri);

                            // Reset before posting, so a done flag left over from an earlier
                            // request cannot end this request's wait early.
                            synchronized (lock) {
                                done = false;
                                success = false;
                            }
                            // The lookup runs on the main thread while the current thread blocks
                            // below, so this method must not itself be called on the main looper.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if(userUri.startsWith("bbmpim://")) {
                                        final ListenableFuture<String> future = ConversationText.createConversationForContact(userUri);

                                        Logger.debug("VoiceCommand: requested to start chat userUri=" + userUri);

                                        // With directExecutor the sender runs on whichever thread
                                        // completes the future, or right away on this main-thread
                                        // runnable if the future is already done.
                                        future.addListener(new VoiceContactMessageSender(VoiceCommandService.this, future, userUri, text), MoreExecutors.directExecutor());

                                        Logger.debug("VoiceCommand: sendUserMessage: done for userUri=" + userUri);
                                    } else if (userUri.startsWith("bbgpim://group/")) {
                                        final ListenableFuture<String> future = GroupUtils.findGroupConversationUri(userUri);
                                        future.addListener(new VoiceGroupMessageSender(VoiceCommandService.this, future, userUri, text), MoreExecutors.directExecutor());
                                        Logger.debug("VoiceCommand: sendGroupMessage: done");
                                    } else {
                                        Logger.warn("VoiceCommand: Ignoring unexpected userUri=" + userUri + " for contactsDbUri=" + contactsDbUri);
                                        signalDone();
                                    }
                                }
                            });

                            long timeSinceStartWaitingMs = System.currentTimeMillis();
                            // now wait for work to be done
                            if (!done) {
                                Logger.debug("VoiceCommand: about block service thread waiting for finish");
                                try {
                                    synchronized (lock) {
                                        // check again
                                        if (!done) {
                                            // Waits at most 20,000 ms. After a timeout, done may
                                            // still be false and success keeps whatever value the
                                            // senders have set so far.
                                            lock.wait(20 * 1000/*MS*/);
                                        } else {
                                            Logger.debug("VoiceCommand: finished before started wait");
                                        }
                                    }
                                    Logger.debug("VoiceCommand: done waiting, mDone=" + done + " mSuccess="+success);
                                } catch (InterruptedException e) {
                                    Logger.warn(e);
                                }
                            } else {
                                Logger.debug("VoiceCommand: don't need to block thread. mSuccess="+success);
                            }

                            Logger.debug("VoiceCommand: Done waiting for UI thread, took "+(System.currentTimeMillis()-timeSinceStartWaitingMs)
                                  +" ms for userUri="+userUri + " contactsDbUri=" + contactsDbUri + " mSuccess="+success);
                        }
                    } else {
                        Logger.debug("VoiceCommand: Ignoring intent with null extras");
                    }
                } else {
                    Logger.debug("VoiceCommand: Ignoring intent with action=" + intent.getAction());
                }
            } else {
                Logger.warn("VoiceCommand: NULL intent for voice command");
            }
            // The result is success as it stands after the wait, which covers both timeouts and
            // requests that were ignored.
            return success;
        }
        return false;
    }

    /**
     * Sets done once and wakes the waiter. Later calls for the same request do nothing, so senders
     * may call it on any path without harm.
     */
    void signalDone() {
        synchronized(lock) {
            if (done == false) {
                done = true;
                // signal waiting thread (if necessary)
                lock.notify();
            }
        }
    }
}
