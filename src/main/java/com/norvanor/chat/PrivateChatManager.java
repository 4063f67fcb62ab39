/*
 * Tracks at most one private chat at a time by listening to a synced list of conversations and
 * reacting to the chat state stored in each conversation's payload. Every inserted or changed
 * item, and every item after a list reset, goes through handleConversation, which acts only when
 * the payload's state differs from the current ChatSession: Requested opens the request screen,
 * Established opens the conversation or starts polling, and Stopped records why before reset
 * clears state, conversationUri and peerId. pollTask ends the session when the tracked
 * conversation vanishes or is marked NO, and stopNotifier later shows a toast explaining the stop
 * once the peer's profile has resolved.
 */
package com.norvanor.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.core.filter.ItemListener;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.activities.PrivateChatRequestActivity;
import com.norvanor.ui.activities.PrivateConversationActivity;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import org.json.JSONObject;

public final class PrivateChatManager {
    /**
     * The list this manager watches; the listener reads entries from it by the indices each event
     * reports.
     */
    final SyncedList<ChatConversation> items;
    // Resets the session once the tracked conversation is gone or can't be read.
    private ObservableMonitor pollTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Any exception from the lookup ends the session the same way a missing or NO
            // conversation does.
            try {
                ChatConversation conversation = Alaskaki.getDataModel().getConversation(PrivateChatManager.this.conversationUri.get());
                if (conversation == null || conversation.status == TriState.NO) {
                    PrivateChatManager.this.reset();
                }
            } catch (Exception e) {
                PrivateChatManager.this.reset();
            }
        }
    };
    /**
     * The first participant entry of the tracked conversation; empty when no chat is tracked,
     * which the Stopped branch checks before recording a stop.
     */
    public String peerId;
    public final Context context;
    /**
     * Holds the tracked conversation's URI, or an empty string when none; pollTask reads it on
     * each evaluation.
     */
    public ObservableValue<String> conversationUri = new ObservableValue<>("");
    private final ChangeListener listener;

    private final class ChangeListener implements ItemListener {
        ChangeListener(byte b) {
            this();
        }

        private ChangeListener() {
        }

        @Override
        public final void onReset() {
            // A reset delivers no range, so every current item is replayed through
            // handleConversation in list order.
            PrivateChatManager privateChatManager = PrivateChatManager.this;
            for (ChatConversation handleConversation : privateChatManager.items.toList()) {
                privateChatManager.handleConversation(handleConversation);
            }
        }

        @Override
        public final void onItemsInserted(int start, int count) {
            // Covers the half-open range from start up to start + count; for example start=3,
            // count=2 handles items 3 and 4, and count=0 handles none.
            for (int index = start; index < start + count; index++) {
                PrivateChatManager.this.handleConversation(PrivateChatManager.this.items.elementAt(index));
            }
        }

        /**
         * Removed items are not examined; ending a session whose conversation goes away is left to
         * pollTask's check.
         */
        @Override
        public final void onItemsRemoved(int start, int count) {
        }

        @Override
        public final void onItemsChanged(int start, int count) {
            // Same half-open range as onItemsInserted; a changed item is handled exactly like a
            // new one, so only a change of chat state in its payload has any effect.
            for (int index = start; index < start + count; index++) {
                PrivateChatManager.this.handleConversation(PrivateChatManager.this.items.elementAt(index));
            }
        }
    }

    // Details of the stopped session, kept for stopNotifier after reset() clears the live ones.
    private String stoppedPeerId = "";
    private String stoppedConversationUri = "";
    private StopReason stoppedReason = StopReason.STOP_REASON_UNKNOWN;

    // Shows why the chat stopped; satisfied once the peer's data is no longer pending.
    private ConditionalMonitor stopNotifier = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            // Nothing was recorded, so there is no message to show and the monitor is satisfied at
            // once.
            if (TextUtils.isEmpty(PrivateChatManager.this.stoppedPeerId)) {
                return true;
            }
            UserProfile user = Alaskaki.getDataModel().getUser(PrivateChatManager.this.stoppedPeerId);
            // A toast is shown only when shareState is YES; with NO the monitor finishes silently,
            // and with MAYBE the final return keeps it unsatisfied.
            if (user.shareState == TriState.YES) {
                ChatConversation conversation;
                String toastText;
                Context appContext = Alaskaki.getInstance();
                switch (PrivateChatManager.this.stoppedReason) {
                    case STOP_REASON_BUSY:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_busy, new Object[]{ConversationText.rawName(user)});
                        break;
                    // Declined, Cancelled and NoResponse word the message by who started the chat,
                    // so they need the conversation loaded; while its status is still MAYBE they
                    // return false and show nothing yet.
                    case STOP_REASON_DECLINED:
                        conversation = Alaskaki.getDataModel().getConversation(PrivateChatManager.this.stoppedConversationUri);
                        if (conversation.status == TriState.MAYBE) {
                            return false;
                        }
                        // The local user started the chat, so the peer is the one who declined;
                        // otherwise the local user declined.
                        if (TextUtils.equals(conversation.initiatorUri, Alaskaki.getDataModel().getLocalUri())) {
                            toastText = appContext.getString(R.string.private_chat_stop_reason_other_party_declined, new Object[]{ConversationText.rawName(user)});
                            break;
                        }
                        toastText = appContext.getString(R.string.private_chat_stop_reason_you_declined);
                        break;
                    case STOP_REASON_CANCELLED:
                        conversation = Alaskaki.getDataModel().getConversation(PrivateChatManager.this.stoppedConversationUri);
                        if (conversation.status == TriState.MAYBE) {
                            return false;
                        }
                        // Here the initiator is the one who cancelled: the local user if they
                        // started the chat, else the peer.
                        if (TextUtils.equals(conversation.initiatorUri, Alaskaki.getDataModel().getLocalUri())) {
                            toastText = appContext.getString(R.string.private_chat_stop_reason_you_cancelled);
                            break;
                        }
                        toastText = appContext.getString(R.string.private_chat_stop_reason_other_party_cancelled, new Object[]{ConversationText.rawName(user)});
                        break;
                    case STOP_REASON_EXPIRED:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_expired);
                        break;
                    case STOP_REASON_INACTIVITY:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_inactivity);
                        break;
                    case STOP_REASON_REMOTEENDED:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_remoteended, new Object[]{ConversationText.rawName(user)});
                        break;
                    case STOP_REASON_LOCALENDED:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_localended);
                        break;
                    case STOP_REASON_NORESPONSE:
                        conversation = Alaskaki.getDataModel().getConversation(PrivateChatManager.this.stoppedConversationUri);
                        if (conversation.status == TriState.MAYBE) {
                            return false;
                        }
                        // Only the initiator is told the peer did not respond; the other side
                        // returns true with no toast.
                        if (TextUtils.equals(conversation.initiatorUri, Alaskaki.getDataModel().getLocalUri())) {
                            toastText = appContext.getString(R.string.private_chat_stop_reason_noresponse, new Object[]{ConversationText.rawName(user)});
                            break;
                        }
                        return true;
                    default:
                        toastText = appContext.getString(R.string.private_chat_stop_reason_unknown);
                        break;
                }
                UiUtils.showToastWithAppContext(toastText);
            }
            return user.shareState != TriState.MAYBE;
        }
    };
    /**
     * Last chat state seen in a payload; starts as Unknown with an Unknown stop reason and is only
     * ever replaced as a whole in this class, never edited in place.
     */
    ChatSession state = new ChatSession();

    public enum ChatState {
        STATE_ESTABLISHED("Established"),
        STATE_REQUESTED("Requested"),
        STATE_STOPPED("Stopped"),
        STATE_UNKNOWN("Unknown");
        
        private final String label;

        private ChatState(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * Exact, case-sensitive match on the label; anything else, including the empty string from
         * a missing "state" key, maps to STATE_STOPPED rather than STATE_UNKNOWN, so a non-empty
         * payload without a state ends a tracked chat.
         */
        public static ChatState fromString(String label) {
            for (ChatState chatState : values()) {
                if (chatState.label.equals(label)) {
                    return chatState;
                }
            }
            return STATE_STOPPED;
        }
    }

    public static final class ChatSession {
        public ChatState state;
        public StopReason stopReason;

        public ChatSession() {
            this.state = ChatState.STATE_UNKNOWN;
            this.stopReason = StopReason.STOP_REASON_UNKNOWN;
        }

        /**
         * The Unknown defaults are overwritten straight away; optString returns "" for a missing
         * key, which fromString then maps to its fallback.
         */
        public ChatSession(JSONObject json) {
            this.state = ChatState.STATE_UNKNOWN;
            this.stopReason = StopReason.STOP_REASON_UNKNOWN;
            this.state = ChatState.fromString(json.optString("state"));
            this.stopReason = StopReason.fromString(json.optString("stopReason"));
        }
    }

    public enum StopReason {
        STOP_REASON_BUSY("Busy"),
        STOP_REASON_CANCELLED("Cancelled"),
        STOP_REASON_DECLINED("Declined"),
        STOP_REASON_EXPIRED("Expired"),
        STOP_REASON_INACTIVITY("Inactivity"),
        STOP_REASON_LOCALENDED("LocalEnded"),
        STOP_REASON_NORESPONSE("NoResponse"),
        STOP_REASON_REMOTEENDED("RemoteEnded"),
        STOP_REASON_UNKNOWN("Unknown");
        
        private final String label;

        private StopReason(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * Unlike ChatState, an unmatched label falls back to STOP_REASON_UNKNOWN, which
         * stopNotifier shows as the generic message.
         */
        public static StopReason fromString(String label) {
            for (StopReason stopReason : values()) {
                if (stopReason.label.equals(label)) {
                    return stopReason;
                }
            }
            return STOP_REASON_UNKNOWN;
        }
    }

    /**
     * A payload with no keys, {}, counts as none, and handleConversation ignores such a
     * conversation; payload must be non-null.
     */
    public static boolean hasPayload(ChatConversation conversation) {
        return conversation.payload.length() > 0;
    }

    /**
     * Registers the listener right away, so handleConversation runs for each later insert, change
     * or reset of the list; items already present are not processed until one of those events
     * arrives.
     */
    PrivateChatManager(Context context, SyncedList<ChatConversation> syncedList) {
        this.context = context;
        this.listener = new ChangeListener((byte) 0);
        this.items = syncedList;
        this.items.listeners.add(this.listener);
    }

    /**
     * Returns the manager to idle: an Unknown session, no conversation and no peer, polling
     * stopped; stopNotifier is left running so a recorded stop can still be announced.
     */
    final void reset() {
        this.state = new ChatSession();
        this.conversationUri.setValue("");
        this.peerId = "";
        this.pollTask.stop();
        Alaskaki.getNotificationManager().notifier.cancel(9001);
    }

    final void handleConversation(ChatConversation conversation) {
        if (hasPayload(conversation)) {
            JSONObject payload = conversation.payload;
            // The previous state is kept so the Established branch can tell a just-accepted
            // request from other transitions.
            ChatState chatState = this.state.state;
            ChatSession chatSession = new ChatSession(payload);
            // The first participant is taken as the peer; an empty participants list makes get(0)
            // throw IndexOutOfBoundsException.
            String participantUri = conversation.participants.get(0);
            // Only a transition acts: a payload repeating the current state does nothing. For
            // example Unknown to Requested opens the request screen, and a later Requested to
            // Established opens the conversation screen.
            if (this.state.state != chatSession.state) {
                this.state = chatSession;
                if (this.state.state == ChatState.STATE_REQUESTED) {
                    // startActivity is called on the stored context, which need not be an
                    // Activity, and Android requires the new-task flag added below when starting
                    // an activity from a non-Activity context.
                    Intent intent = new Intent(this.context, PrivateChatRequestActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra_conversation_uri", conversation.conversationUri);
                    // The request is outgoing when the local user started it, so extra_is_incoming
                    // is false for the initiator and true for the other side.
                    if (TextUtils.equals(conversation.initiatorUri, Alaskaki.getDataModel().getLocalUri())) {
                        intent.putExtra("extra_is_incoming", false);
                    } else {
                        intent.putExtra("extra_is_incoming", true);
                    }
                    this.context.startActivity(intent);
                    this.conversationUri.setValue(conversation.conversationUri);
                    this.peerId = participantUri;
                    // Polling starts here, so the Requested to Established path below can return
                    // without starting it again.
                    this.pollTask.start();
                } else if (this.state.state == ChatState.STATE_ESTABLISHED) {
                    Alaskaki.getNotificationManager().showPrivateChatMessage(conversation.conversationUri, null, false);
                    this.conversationUri.setValue(conversation.conversationUri);
                    this.peerId = participantUri;
                    Intent conversationIntent;
                    // Coming straight from Requested, the conversation screen is opened; any other
                    // earlier state just starts polling.
                    if (chatState == ChatState.STATE_REQUESTED) {
                        conversationIntent = new Intent(this.context, PrivateConversationActivity.class);
                        conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        conversationIntent.putExtra("conversation_uri", conversation.conversationUri);
                        this.context.startActivity(conversationIntent);
                        return;
                    }
                    this.pollTask.start();
                } else if (this.state.state == ChatState.STATE_STOPPED) {
                    // The peer, conversation and stop reason are kept aside before reset() clears
                    // the live ones, so isSatisfied can still read them. A conversation seen
                    // stopped again after the reset has no live peer and leaves the notice alone.
                    if (!TextUtils.isEmpty(this.peerId)) {
                        this.stoppedPeerId = this.peerId;
                        this.stoppedConversationUri = this.conversationUri.get();
                        this.stoppedReason = this.state.stopReason;
                        this.stopNotifier.start();
                    }
                    reset();
                }
            }
        }
    }
}
