/*
 * Static helpers for team chat that read the shared data model from Alaskaki.getDataModel() on
 * each call and keep no state of their own. They classify a profile as pending, trusted or
 * untrusted, and pick the newest key exchange session for a participant. They decide whether that
 * session needs a retry and turn a participant's state into display text. They also send a
 * one-user conference invite and fill or start intents for the setup activity.
 * getParticipantStatusText and isKeyRetryRequired both rest on isRetryable.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.ApiClient.Requests.InviteToConference;
import com.norvanor.ui.activities.TeamChatSetupActivity;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamChatHelper {

    /**
     * Puts the URIs of participants who have not left into the excluded contacts extra, skipping
     * null URIs and keeping duplicates. When the list is null or empty, or yields no URI, the
     * intent gets no extra at all.
     */
    public static void addExcludedContacts(Intent intent, List<Conversation> participants) {
        if ((participants != null) && !participants.isEmpty()) {
            ArrayList<String> result = new ArrayList<>();
            for (Conversation next : participants) {
                String userUri = next.userUri;
                if ((next.state != Conversation.ConversationState.Left) && (userUri != null)) {
                    result.add(userUri);
                }
            }
            if (result.size() > 0) {
                intent.putStringArrayListExtra("com.norvanor.excludedcontacts", result);
            }
        }
    }

    /**
     * Returns one of the ContactState codes. The profile is examined only when its URI is
     * non-empty and differs from the local user's URI, and only when the pending contact list's
     * isLoaded() returns false. Otherwise the result is NOT_APPLICABLE, so the local user's own
     * profile always gives NOT_APPLICABLE.
     */
    public static int getContactState(UserProfile profile) {
        String localUri = Alaskaki.getDataModel().getLocalUri();
        String userUri = profile.uri;
        ObservableList pendingContacts = Alaskaki.getDataModel().observePendingContact();
        if (!userUri.isEmpty() && !localUri.equals(userUri) && !pendingContacts.isLoaded()) {
            for (Invite invite : (List<Invite>) pendingContacts.getItems()) {
                // A matching invite that has not been rejected wins over the trust state.
                if (invite.userUri.equals(userUri) && invite.status != Invite.InviteStatus.Rejected) {
                    return ContactState.PENDING_INVITE;
                }
            }
            // With no live invite, a YES from getContactUri gives TRUSTED and any other TriState
            // value gives UNTRUSTED.
            return Alaskaki.getDataModel().getContactUri(userUri) == TriState.YES ? ContactState.TRUSTED : ContactState.UNTRUSTED;
        }
        return ContactState.NOT_APPLICABLE;
    }

    /**
     * Sends an invite to conference convId for the one user of the profile. Nothing is sent when
     * either argument is null or the JSON entry cannot be built.
     */
    public static void sendUserRequest(UserProfile profile, String convId) {
        if ((profile != null) && (convId != null)) {
            List<JSONObject> users = new ArrayList<>();
            JSONObject user = new JSONObject();
            try {
                user.put("userUri", profile.uri);
            } catch (JSONException e) {
                user = null;
            }
            if (user != null) {
                users.add(user);
                InviteToConference request = DefaultModel.inviteToConference(convId, users);
                Alaskaki.getDataModel().sendRequest(request);
            }
        }
    }

    /**
     * Scans the key exchange list for sessions with the participant's URI and returns the one with
     * the largest timestamp. With equal timestamps the earlier one in the list is kept, because
     * the comparison is strict. Returns null when no session matches or when isLoaded() returns
     * true.
     */
    public static AuthSession findLatestKeyRequest(Conversation participant) {
        AuthSession result = null;
        ObservableList exchanges = Alaskaki.getDataModel().observeUserKeyExchange();
        if (!exchanges.isLoaded()) {
            for (AuthSession exchange : (List<AuthSession>) exchanges.getItems()) {
                if (participant.userUri.equals(exchange.userUri) && ((result == null) || (result.timestamp < exchange.timestamp))) {
                    result = exchange;
                }
            }
        }
        return result;
    }

    /**
     * When isInit is false this returns false without looking up any session.
     */
    public static boolean isKeyRetryRequired(Conversation participant, boolean isInit) {
        return isInit && isRetryable(findLatestKeyRequest(participant));
    }

    public static boolean isRetryable(AuthSession exchange) {
        return (exchange != null) && Passphrases.isKeyExchangeFailed(exchange);
    }

    /**
     * KeyExchange yields the retry text only when a session is given and isRetryable accepts it.
     * States without a case yield an empty string.
     */
    public static String getParticipantStatusText(Conversation participant, AuthSession exchange) {
        switch (participant.state) {
            case Active:
                return Alaskaki.getInstance().getResources().getString(R.string.chat_participant_active);
            case KeyExchange:
                if ((exchange == null) || !isRetryable(exchange)) {
                    return Alaskaki.getInstance().getString(R.string.chat_participant_key_exchange);
                }
                return Alaskaki.getInstance().getString(R.string.chat_participant_key_exchange_retry_required);
            case Left:
                return Alaskaki.getInstance().getString(R.string.chat_participant_left);
            case Restricted:
                return Alaskaki.getInstance().getString(R.string.chat_participant_invited);
            default:
                return "";
        }
    }

    /**
     * Null-aware inequality: true when exactly one argument is null or both are non-null and
     * unequal. So (null, null) and ("a", "a") give false, while (null, "a") and ("a", "b") give
     * true.
     */
    public static boolean isDifferent(String first, String second) {
        return (((first == null) && (second != null)) || ((first != null) && (second != null) && !first.equals(second))) || ((first != null) && (second == null));
    }

    /**
     * Does nothing for a null context or a null or empty id. The id travels under the
     * conversation_uri extra.
     */
    public static void openTeamChatSetup(Context context, String inviteId) {
        if ((context != null) && !TextUtils.isEmpty(inviteId)) {
            Intent intent = new Intent(context, TeamChatSetupActivity.class);
            intent.putExtra("conversation_uri", inviteId);
            context.startActivity(intent);
        }
    }

    /**
     * Result codes of {@link #getContactState(UserProfile)}.
     */
    public static final class ContactState {
        public static final int PENDING_INVITE = 1;
        public static final int TRUSTED = 2;
        public static final int UNTRUSTED = 3;
        public static final int NOT_APPLICABLE = 4;
        private static final int[] VALUES = new int[]{PENDING_INVITE, TRUSTED, UNTRUSTED, NOT_APPLICABLE};

        /**
         * Returns a copy so that callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ContactState() {
        }
    }
}
