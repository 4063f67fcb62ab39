/*
 * Static helpers for passphrase key exchange and for protection and archiving policy in chat. The
 * passphrase generator reads three words from the raw word-list resource, walking the buckets that
 * PassphraseWords.load describes, and falls back to random letter groups when the list is empty.
 * Policy checks combine a UserProfile's capability flags with the data model's own protection
 * flags, and the model is fetched from Alaskaki on every call. Other helpers map AuthSession and
 * ProtectedState values to string resources and icons, send key-exchange JSON list requests
 * through the data model, and read organisation-profile JSON fields. The only static state is
 * ALPHANUMERIC_FILTER, which the static initializer assigns.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvanor.AppConfig;
import com.norvanor.Alaskaki;
import com.norvanor.BuildChannel;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.AuthSession.AuthState;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.BbmdsModel.FeatureKey;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Message;
import com.norvanor.chat.ProtectionUpdate.ProtectedState;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.UserProfile.Capability;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.ui.activities.ConferenceMessageStatusActivity;
import com.norvanor.util.PassphraseWords.WordBucket;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class Passphrases {
    /**
     * Input filter for passphrase fields. It accepts an edit only if every inserted character is
     * an ASCII letter, a digit or a space. Pasting "ab-c" inserts nothing at all, because the '-'
     * fails the test.
     */
    public static InputFilter ALPHANUMERIC_FILTER;

    public interface KeyExchangeListener {
        boolean isActive();

        void onCancelled();

        void onMessageReceived(Message message);
    }

    static {
        ALPHANUMERIC_FILTER = new InputFilter() {
            public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // The alternation matches exactly one character, and the empty branch means
                    // that character is accepted.
                    if (Character.toString(source.charAt(i)).matches("[a-z]|[A-Z]|[0-9]| ")) {
                    } else {
                        // Returning "" replaces the whole inserted range with nothing, so one bad
                        // character discards the entire insertion, not just itself.
                        return "";
                    }
                }
                // Null tells the framework to keep the source text exactly as typed.
                return null;
            }
        };
    }

    /**
     * Returns three space-separated words. When the loaded word list has no buckets or a
     * non-positive count, it returns three five-letter groups drawn from the uppercase alphabet
     * instead.
     */
    public static String generatePassphrase(Context context) {
        PassphraseWords passphraseWords = PassphraseWords.load(context);
        if (passphraseWords.buckets.isEmpty() || passphraseWords.wordCount <= 0) {
            // No word list available: fall back to groups of random letters
            String lettersAllowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int numberOfWords = 3;
            int wordLength = 5;
            StringBuffer passphraseBuffer = new StringBuffer();
            while (true) {
                int wordsLeft = numberOfWords;
                // The counter is read before it is decremented, so words are appended while
                // wordsLeft is 3, 2 and 1. At 0 the method returns, giving exactly three groups.
                numberOfWords = wordsLeft - 1;
                if (wordsLeft <= 0) {
                    // Trim drops the trailing space that follows the last group.
                    return passphraseBuffer.toString().trim();
                }
                passphraseBuffer.append(PassphraseWords.randomLetters(lettersAllowed, wordLength)).append(" ");
            }
        } else {
            // One stream is opened here and handed to every readWord call in the loop below.
            InputStream resourceStream = context.getResources().openRawResource(R.raw.words);
            // SecureRandom, rather than Random, because the result is a secret that guards key
            // exchange.
            Random random = new SecureRandom();
            StringBuffer passphrase = new StringBuffer();
            for (int i = 0; i < 3; i++) {
                // Pick a random word index across all buckets and read it from the bucket it falls into
                int bucketOffset = random.nextInt(passphraseWords.wordCount);
                Iterator iterator = passphraseWords.buckets.keySet().iterator();
                while (iterator.hasNext()) {
                    WordBucket wordBucket = passphraseWords.buckets.get(iterator.next());
                    // Subtracting each bucket's count turns the global index into an index within
                    // one bucket. With bucket counts 100 then 50 and a drawn index of 120, the
                    // first bucket fails (120 >= 100) and the index becomes 20, which fits the
                    // second bucket. The word is then read at recordSize * 20 + offset, for
                    // example 8 * 20 + 800 = 960.
                    if (bucketOffset < wordBucket.count) {
                        passphrase.append(PassphraseWords.readWord((wordBucket.recordSize * bucketOffset) + wordBucket.offset, wordBucket.recordSize, resourceStream)).append(" ");
                        break;
                    }
                    bucketOffset -= wordBucket.count;
                }
            }
            // Trim removes the space appended after the third word.
            return passphrase.toString().trim();
        }
    }

    /**
     * String.matches must cover the whole string. It needs at least four leading letters or
     * digits, and may then hold any mix of letters, digits and spaces. "ab12 cd" passes, while "ab
     * c" and " abcd" fail. Input that StringUtils.isEmpty flags returns false.
     */
    public static boolean isValidPassphrase(String passphrase) {
        return (StringUtils.isEmpty(passphrase) || !passphrase.matches("^[a-zA-Z0-9]{4,}[a-zA-Z0-9 ]*")) ? false : true;
    }

    /**
     * Exactly three groups of 4 to 7 uppercase letters, each separated by a single space. "ABCD
     * EFGHIJK LMNO" passes, but lowercase letters, extra spaces or a fourth group fail. The
     * five-letter fallback from generatePassphrase always fits this shape.
     */
    public static boolean isWordPassphrase(String passphrase) {
        return (StringUtils.isEmpty(passphrase) || !passphrase.matches("^[A-Z]{4,7} [A-Z]{4,7} [A-Z]{4,7}$")) ? false : true;
    }

    public static Drawable getProtectedDrawable(Context context, boolean isProtectionEnabled) {
        Drawable drawable = context.getResources().getDrawable(isProtectionEnabled ? R.drawable.protected_enabled : R.drawable.protected_allowed);
        if (drawable != null) {
            // Bounds are set to the intrinsic size because setCompoundDrawables draws a drawable
            // at its current bounds and does not size it. Unset bounds would leave the icon
            // invisible.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static Drawable getPassphraseDrawable(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_passphrase);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static void setPassphraseIcon(Context context, TextView view) {
        Drawable passphrase = getPassphraseDrawable(context);
        // Zero padding keeps the icon flush against the text. The icon goes in the left slot and
        // the other three slots are cleared.
        view.setCompoundDrawablePadding(0);
        view.setCompoundDrawables(passphrase, null, null, null);
    }

    /**
     * Counts only the three pre-completion states. Success and the four failure states are
     * excluded.
     */
    public static boolean isKeyExchangeInProgress(AuthSession authSession) {
        AuthState state = authSession.state;
        return state == AuthState.Initiated || state == AuthState.Authenticate || state == AuthState.Progressing;
    }

    public static boolean isKeyExchangeFailed(AuthSession authSession) {
        AuthState state = authSession.state;
        return state == AuthState.FailedAuthError || state == AuthState.FailedCancelledRemote || state == AuthState.FailedCancelledLocal || state == AuthState.FailedTimedOut;
    }

    /**
     * Only an inbound session that is still Initiated or in Authenticate waits on the local user.
     * Progressing and outbound sessions do not, and a null session returns false.
     */
    public static boolean isAwaitingUserAction(AuthSession session) {
        return session != null && session.inbound && (session.state == AuthState.Initiated || session.state == AuthState.Authenticate);
    }

    /**
     * Looks up the session by the message's userKeyExchangeId. Auto-passphrase sessions collapse
     * into three texts (in progress, failed, completed). Manual sessions get one text per stage,
     * and Initiated names the peer.
     */
    public static String getKeyExchangeStatusText(Message message, Context context) {
        String status;
        AuthSession authSession = Alaskaki.getDataModel().getUserKeyExchange(message.userKeyExchangeId);
        // Only a session whose existence is YES is described. Any other TriState value yields an
        // empty string.
        if (authSession.getExists() == TriState.YES) {
            String userName;
            if (authSession.autoPassphrase) {
                switch (authSession.state) {
                    case Initiated:
                    case Authenticate:
                    case Progressing:
                        status = context.getString(R.string.autopassphrase_initiated);
                        break;
                    case FailedAuthError:
                    case FailedCancelledRemote:
                    case FailedCancelledLocal:
                    case FailedTimedOut:
                        status = context.getString(R.string.autopassphrase_failed);
                        break;
                    case Success:
                        status = context.getString(R.string.autopassphrase_completed);
                        break;
                    default:
                        status = "";
                        break;
                }
            } else {
                switch (authSession.state) {
                    case Initiated:
                        // The peer's raw display name is looked up from the session's userUri and
                        // inserted as the format argument.
                        userName = ConversationText.rawName(Alaskaki.getDataModel().getUser(authSession.userUri));
                        status = context.getResources().getString(R.string.key_exchange_hint_waiting_to_join, new Object[]{userName});
                        break;
                    case Authenticate:
                        status = context.getResources().getString(R.string.key_exchange_hint_waiting_to_enter_passphrase);
                        break;
                    case Progressing:
                        status = context.getResources().getString(R.string.key_exchange_hint_waiting_passphrase_confirmation);
                        break;
                    // FailedAuthError gets its own max-attempts text. The other three failure
                    // states share the cancelled text.
                    case FailedAuthError:
                        status = context.getResources().getString(R.string.key_exchange_failed_max_attempts);
                        break;
                    case FailedCancelledRemote:
                    case FailedCancelledLocal:
                    case FailedTimedOut:
                        status = context.getResources().getString(R.string.key_exchange_failed_canceled);
                        break;
                    case Success:
                        status = context.getResources().getString(R.string.key_exchange_status_accepted);
                        break;
                    default:
                        status = "";
                        break;
                }
            }
        } else {
            status = "";
        }
        return status;
    }

    /**
     * These five checks each return false for a null user and otherwise test a single capability
     * flag. The policy methods below combine them with the model's flags.
     */
    public static boolean isProtectionAllowed(UserProfile user) {
        return user != null && user.hasFlag(Capability.ProtectionAllowed);
    }

    public static boolean isProtectionEnabled(UserProfile user) {
        return user != null && user.hasFlag(Capability.ProtectionEnabled);
    }

    public static boolean isProtectionPreferred(UserProfile user) {
        return user != null && user.hasFlag(Capability.ProtectionPreferred);
    }

    public static boolean isProtectionSupported(UserProfile user) {
        return user != null && user.hasFlag(Capability.ProtectionSupported);
    }

    public static boolean isAutoPassphraseEnabled(UserProfile user) {
        return user != null && user.hasFlag(Capability.AutoPassphrase);
    }

    /**
     * These config readers return false when the config is null or the key is absent.
     */
    public static boolean isCloudDirectory(JSONObject config) {
        return config != null && config.optBoolean("cloudDirectory", false);
    }

    public static boolean isTeamChat(JSONObject config) {
        return config != null && config.optBoolean("teamChat", false);
    }

    public static boolean isCopyDisabled(JSONObject config) {
        return config != null && config.optBoolean("disableCopy", false);
    }

    public static boolean isShopDisabled(JSONObject config) {
        return config != null && config.optBoolean("disableShop", false);
    }

    public static boolean hasMessageExpiry(JSONObject config) {
        // True only for a positive messageExpiry. A missing key reads as 0, so it returns false,
        // and 3600 returns true.
        return config != null && (config == null ? 0 : config.optInt("messageExpiry", 0)) > 0;
    }

    public static boolean isSupportedButNotAllowed(UserProfile user) {
        return isProtectionSupported(user) && !isProtectionAllowed(user);
    }

    /**
     * Active when the user has already enabled protection or when secure send is required by
     * policy.
     */
    public static boolean isProtectionActive(UserProfile user) {
        return isProtectionEnabled(user) || isSecureSendRequired(Alaskaki.getDataModel(), user);
    }

    /**
     * Both the conversation's prot flag and the model's policy-preferred flag must hold.
     */
    public static boolean isCloudProtected(ChatConversation conversation) {
        return isConferenceLocked(conversation) && Alaskaki.getDataModel().isPolicyPreferred();
    }

    public static boolean isCloudProtectedUser(GroupSettings group) {
        return isGroupProtected(group) && Alaskaki.getDataModel().isPolicyPreferred();
    }

    /**
     * Trace: if the model and the user both allow protection, the result is true. Otherwise, if
     * the model prefers protection and the user supports it, the result is true when the model
     * allows protection with archiving enabled, or when the user both allows and prefers it. Every
     * other case, and a null user, gives false.
     */
    public static boolean isProtected(UserProfile user) {
        boolean isProtected = false;
        if (user != null) {
            BbmdsModel model = Alaskaki.getDataModel();
            if (model.isProtectionAllowed() && isProtectionAllowed(user)) {
                isProtected = true;
            } else if (model.isProtectionPreferred() && isProtectionSupported(user)) {
                if (model.isProtectionAllowed() && model.isArchivingEnabled()) {
                    isProtected = true;
                } else if (isProtectionAllowed(user) && isProtectionPreferred(user)) {
                    isProtected = true;
                }
            }
        }
        return isProtected;
    }

    /**
     * The result is true when protection could apply to this user but the user has not enabled it
     * yet. A user with ProtectionEnabled always gets false, and so does a null user.
     */
    public static boolean isSecureSendAllowed(BbmdsModel model, UserProfile user) {
        boolean isAllowed = true;
        boolean isActive = user != null;
        if (isActive) {
            // Preferred-policy branch. The result is (user preferred and user allowed) or
            // (archiving enabled and model allowed), and the user must not have protection
            // enabled.
            if (model.isProtectionPreferred() && isProtectionSupported(user) && (model.isArchivingEnabled() || isProtectionPreferred(user))) {
                if (model.isProtectionPreferred() && isProtectionSupported(user)) {
                    isActive = (isProtectionPreferred(user) && isProtectionAllowed(user)) || (model.isArchivingEnabled() && model.isProtectionAllowed());
                    if (isProtectionEnabled(user)) {
                        isAllowed = false;
                    }
                    isActive &= isAllowed;
                } else {
                    isActive = false;
                }
            } else {
                // Plain branch: the model and the user must both allow protection. For example, if
                // both allow it and the user has not enabled it, the result is true; setting
                // ProtectionEnabled on the same user flips it to false.
                isActive = model.isProtectionAllowed() & isProtectionAllowed(user);
                if (isProtectionEnabled(user)) {
                    isAllowed = false;
                }
                isActive &= isAllowed;
            }
        }
        return isActive;
    }

    /**
     * The gate needs a non-null user, a model that prefers protection, and a user who supports it.
     * The non-short-circuit & still calls isProtectionSupported on a null user, which that method
     * tolerates.
     */
    public static boolean isSecureSendRequired(BbmdsModel model, UserProfile user) {
        boolean isRequired = true;
        boolean isActive = (user != null) & (model.isProtectionPreferred() && isProtectionSupported(user));
        if (!isActive) {
            return isActive;
        }
        boolean isDone;
        // When both sides allow protection, secure send is required only if the model is in
        // protection-archiving mode and the user has auto-passphrase.
        if (model.isProtectionAllowed() && isProtectionAllowed(user)) {
            if (!model.isProtectionArchiving() || !isAutoPassphraseEnabled(user)) {
                isRequired = false;
            }
            isDone = isRequired;
        } else if (model.isProtectionAllowed()) {
            if (!model.isProtectionArchiving() || !model.isArchivingEnabled()) {
                isRequired = false;
            }
            isDone = isRequired;
        } else {
            // When the model does not allow protection, the user must allow, prefer and have
            // auto-passphrase. Missing any one of them gives false.
            isRequired = isProtectionAllowed(user);
            isDone = false;
            if (isRequired) {
                if (!isAutoPassphraseEnabled(user) || !isProtectionPreferred(user)) {
                    isRequired = false;
                }
                isDone = isRequired;
            }
        }
        return isDone;
    }

    /**
     * These four read one boolean field each and return false for null.
     */
    public static boolean isConferenceFlagged(ChatConversation conversation) {
        return conversation != null && conversation.conferenceFlagged;
    }

    public static boolean isConferenceLocked(ChatConversation conversation) {
        return conversation != null && conversation.prot;
    }

    public static boolean isGroupProtected(GroupSettings group) {
        return group != null && group.isProtected;
    }

    public static boolean isSpecialUser(Conversation conversation) {
        return conversation != null && conversation.groupIsProtected;
    }

    /**
     * Looks the session up by the given key string, the same lookup getKeyExchangeStatusText
     * performs with a message's userKeyExchangeId.
     */
    public static AuthSession getKeyExchange(String conversationUri) {
        return Alaskaki.getDataModel().getUserKeyExchange(conversationUri);
    }

    public static void startKeyExchange(String conversationUri, String passphrase) {
        // The caller typed or chose this passphrase, so the auto-passphrase flag is false.
        sendKeyExchangeRequest(conversationUri, passphrase, false);
    }

    public static void sendKeyExchangeRequest(String conversationUri, String passphrase, boolean isAutoPassphrase) {
        JSONObject json = new JSONObject();
        List<JSONObject> updates = new LinkedList();
        try {
            // Adds one entry to the "userKeyExchange" list. The address is empty, and the given
            // conversationUri goes into userUri.
            json.put("address", "");
            json.put("password", passphrase);
            json.put("userUri", conversationUri);
            json.put("isAutoPassphrase", isAutoPassphrase);
            updates.add(json);
            Alaskaki.getDataModel().sendRequest(DefaultModel.requestListAdd(updates, "userKeyExchange"));
        } catch (JSONException e) {
            Logger.logJson(e);
        }
    }

    /**
     * Answers an existing exchange. The entry is identified by its id and changed rather than
     * added, and it carries the entered password.
     */
    public static void sendKeyExchangeResponse(String id, String password) {
        JSONObject json = new JSONObject();
        List<JSONObject> updates = new LinkedList();
        try {
            json.put("id", id);
            json.put("password", password);
            updates.add(json);
            Alaskaki.getDataModel().sendRequest(DefaultModel.requestListChange(updates, "userKeyExchange"));
        } catch (JSONException e) {
            Logger.logJson(e);
        }
    }

    public static void notifyProtectionChanged() {
        try {
            JSONObject data = new JSONObject();
            // The global property "protectionChanged" is sent with all three flags set to false.
            data.put("allowed", false);
            data.put("archiving", false);
            data.put("preferred", false);
            Alaskaki.getAppModel();
            Alaskaki.getDataModel().sendGlobalProperty("protectionChanged", data);
        } catch (JSONException e) {
            Logger.logJson(e);
        }
    }

    public static Value<DrawableHolder> getProtectionIcon(Context context, ProtectedState state) {
        // Only the three Enabled states get the enabled icon. Every other state, the Disabled ones
        // included, gets the allowed icon.
        switch (state) {
            case AllowedEnabled:
            case PreferredEnabled:
            case ArchivingEnabled:
                return new ObservableValue(new DrawableHolder(getProtectedDrawable(context, true)));
            default:
                return new ObservableValue(new DrawableHolder(getProtectedDrawable(context, false)));
        }
    }

    public static String getProtectionTitle(Context context, ProtectedState state) {
        // Allowed and preferred states share the protected title, and archiving states get the
        // archiving title. Any other state returns an empty string.
        switch (state) {
            case AllowedEnabled:
            case PreferredEnabled:
            case AllowedDisabled:
            case PreferredDisabled:
                return context.getString(R.string.update_list_protected_title);
            case ArchivingEnabled:
            case ArchivingDisabled:
                return context.getString(R.string.update_list_archiving_title);
            default:
                return "";
        }
    }

    public static String getProtectionStatusSubtitle(Context context, ProtectedState state) {
        // All six named states share one subtitle, and any other state gets an empty string.
        switch (state) {
            case AllowedEnabled:
            case PreferredEnabled:
            case ArchivingEnabled:
            case AllowedDisabled:
            case PreferredDisabled:
            case ArchivingDisabled:
                return context.getString(R.string.update_list_protected_status_sub_title);
            default:
                return "";
        }
    }

    public static String getProtectionMessage(Context context, ProtectedState state) {
        switch (state) {
            case AllowedEnabled:
                return context.getString(R.string.update_list_protected_enabled_message);
            case PreferredEnabled:
                return context.getString(R.string.update_list_protected_preferred_enabled_message);
            case ArchivingEnabled:
                return context.getString(R.string.update_list_archiving_enabled_message);
            case AllowedDisabled:
                return context.getString(R.string.update_list_protected_disabled_message);
            case PreferredDisabled:
                return context.getString(R.string.update_list_protected_preferred_disabled_message);
            case ArchivingDisabled:
                return context.getString(R.string.update_list_archiving_disabled_message);
            default:
                return "";
        }
    }

    /**
     * NO_WRAP keeps the output on one line. URL encoding then escapes the
     * '+', '/' and '=' of the standard alphabet. Returns null for null or empty input.
     */
    public static String encodeBase64Url(String value) {
        String base64 = null;
        if (!TextUtils.isEmpty(value)) {
            // This empty value is returned only if the UTF-8 encoding step throws. Null or empty
            // input returns null.
            base64 = "";
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] data = value.getBytes();
            try {
                return URLEncoder.encode(new String(Base64.encode(data, Base64.NO_WRAP)), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logJson(e);
            }
        }
        return base64;
    }

    /**
     * Reverses encodeBase64Url by URL-decoding first and then decoding Base64. The input is
     * expected in the form encodeBase64Url returns, because URLDecoder turns '+' into a space.
     * Empty input returns null.
     */
    public static String decodeBase64Url(String hash) {
        String decoded = null;
        if (!TextUtils.isEmpty(hash)) {
            try {
                String urlDecoded = URLDecoder.decode(hash, "UTF-8");
                byte[] data = urlDecoded.getBytes();
                decoded = new String(Base64.decode(data, Base64.NO_WRAP));
            } catch (UnsupportedEncodingException ex) {
                Logger.logJson(ex);
            } catch (IllegalArgumentException ex) {
                Logger.error(ex, "Invalid hash " + hash, new Object[0]);
                Crashlytics.log("Invalid hash " + hash);
                Crashlytics.logException(ex);
            }
        }
        return decoded;
    }

    public static boolean isProtectionMode(ProtectedState state) {
        // True for the six Allowed, Preferred and Archiving states, each in Enabled or Disabled
        // form, and false for anything else.
        switch (state) {
            case AllowedEnabled:
            case PreferredEnabled:
            case ArchivingEnabled:
            case AllowedDisabled:
            case PreferredDisabled:
            case ArchivingDisabled:
                return true;
            default:
                return false;
        }
    }

    public static String getProtectionModeTitle(Context context, ProtectedState state) {
        switch (state) {
            case AllowedEnabled:
                return context.getString(R.string.protected_mode_enabled_title);
            case PreferredEnabled:
                return context.getString(R.string.protected_preferred_mode_enabled_title);
            case ArchivingEnabled:
                return context.getString(R.string.archiving_enabled_title);
            case AllowedDisabled:
                return context.getString(R.string.protected_mode_disabled_title);
            case PreferredDisabled:
                return context.getString(R.string.protected_preferred_mode_disabled_title);
            case ArchivingDisabled:
                return context.getString(R.string.archiving_disabled_title);
            default:
                return "";
        }
    }

    public static String getProtectionModeMessage(Context context, ProtectedState state) {
        switch (state) {
            case AllowedEnabled:
                return context.getString(R.string.protected_mode_enabled_message);
            case PreferredEnabled:
                return context.getString(R.string.protected_preferred_mode_enabled_message);
            case ArchivingEnabled:
                return context.getString(R.string.archiving_enabled_message);
            case AllowedDisabled:
                return context.getString(R.string.protected_mode_disabled_message);
            case PreferredDisabled:
                return context.getString(R.string.protected_preferred_mode_disabled_message);
            case ArchivingDisabled:
                return context.getString(R.string.archiving_disabled_message);
            default:
                return "";
        }
    }

    public static String getRejectedMessageBody(Context context) {
        // The share-passphrase title string is substituted into the rejected-message body.
        return context.getString(R.string.protected_rejected_message_body, new Object[]{context.getString(R.string.share_passphrase_title)});
    }

    public static String getRejectedMessageStatus(Context context) {
        return context.getString(R.string.protected_rejected_message_status);
    }

    public static String getExpiredMessageBody(Context context) {
        return context.getString(R.string.protected_expired_message_body);
    }

    /**
     * Returns the same resource as getExpiredMessageBody.
     */
    public static String getExpiredMessageText(Context context) {
        return context.getString(R.string.protected_expired_message_body);
    }

    /**
     * True only when the profile's org JSON is editable and the first or last name is blank. A
     * missing readOnly key counts as read-only, so it returns false. Whitespace counts as blank,
     * so firstName "A" with lastName " " is incomplete. A null profile returns false, and org must
     * be non-null.
     */
    public static boolean isProfileIncomplete(UserProfile profile) {
        if (profile != null) {
            JSONObject org = profile.org;
            if (!org.optBoolean("readOnly", true)) {
                String firstName = getFirstName(org);
                String lastName = getLastName(org);
                boolean hasFullName = TextUtils.getTrimmedLength(firstName) > 0 && TextUtils.getTrimmedLength(lastName) > 0;
                return !hasFullName;
            }
        }
        return false;
    }

    public static boolean isReadOnly(JSONObject user) {
        // A missing key defaults to read-only.
        return user.optBoolean("readOnly", true);
    }

    public static String getEmail(JSONObject user) {
        return user.optString("email", "");
    }

    public static String getFirstName(JSONObject user) {
        return user.optString("firstName", "");
    }

    public static String getLastName(JSONObject user) {
        return user.optString("lastName", "");
    }

    public static String getFullName(JSONObject user) {
        // Missing parts read as "", so a profile with only a first name yields that name plus a
        // trailing space.
        return getFirstName(user) + " " + getLastName(user);
    }

    public static String getUserInfo(JSONObject user) {
        return formatUserInfo(user.optString("title", "").trim(), user.optString("department", "").trim());
    }

    /**
     * With both values present, they are formatted through cloud_ds_user_info. With only a
     * department, the department is returned. With no department, the title is returned as given,
     * even if it is empty.
     */
    public static String formatUserInfo(String title, String department) {
        if (!StringUtils.isEmpty(department)) {
            return !StringUtils.isEmpty(title) ? Alaskaki.getInstance().getString(R.string.cloud_ds_user_info, new Object[]{title, department}) : department;
        } else {
            return title;
        }
    }

    public static boolean isCloudEnabled() {
        return Alaskaki.getDataModel().isCloudDirectoryEnabled();
    }

    public static void showEntitlementDialog(Context context, FeatureKey featureKey) {
        // Only these four feature keys have a dialog. They share one title and message, and any
        // other key throws IllegalArgumentException, so callers must filter first.
        switch (featureKey) {
            case EPHEMERAL:
            case PRIVATECHAT:
            case RECALL:
            case EDIT:
                showDialog(context, Alaskaki.getInstance().getString(R.string.entitlement_disabled_dialog_message), Alaskaki.getInstance().getString(R.string.entitlement_disabled_dialog_title));
                return;
            default:
                throw new IllegalArgumentException("unhandled entitlement type: " + featureKey);
        }
    }

    public static void showDialog(Context context, String message, String title) {
        // The OK button has no listener, so pressing it just dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(context, R.style.BBMAppTheme_dialog).setMessage(message).setTitle(title).setPositiveButton(R.string.button_ok, null).create().show();
    }

    public static void openMessageStatus(final Context context, final String messageId) {
        // The condition returns false while the conversation's confirmation is still MAYBE. Once
        // that is settled it returns true, whether or not an activity was opened.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                Message message = Alaskaki.getDataModel().getMessage(messageId);
                ChatConversation conversation = Alaskaki.getDataModel().getConversation(ConversationText.conversationUri(message.conversationId));
                if (conversation.confirmation == TriState.MAYBE) {
                    return false;
                }
                // After negation this reads: the message is outgoing, the conference is active or
                // flagged, and the model allows protection. Only then does the status screen open.
                if (!(message.incoming || ((!conversation.conferenceActive && !conversation.conferenceFlagged) || !Alaskaki.getDataModel().isProtectionAllowed()))) {
                    Intent intent = new Intent(context, ConferenceMessageStatusActivity.class);
                    // SINGLE_TOP reuses an existing top instance instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The message id and its conversation id are passed under these keys for the
                    // status activity to read.
                    intent.putExtra("com.norvanor.ui.healthcare.MESSAGE_ID", message.id);
                    intent.putExtra("com.norvanor.ui.healthcare.CONVERSATION_URI", message.conversationId);
                    context.startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Matches only when the cloud directory is on and both org ids are equal. An empty self id
     * never matches, and user must be non-null.
     */
    public static boolean isCurrentUser(UserProfile user) {
        if (Alaskaki.getDataModel().isCloudDirectoryEnabled()) {
            String selfId = Alaskaki.getDataModel().getSelfUser().org.optString("id");
            String userId = user.org.optString("id");
            if (!StringUtils.isEmpty(selfId) && selfId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isArchivingAllowed() {
        // Archiving is treated as allowed exactly when the model's protection-allowed flag is set.
        return Alaskaki.getDataModel().isProtectionAllowed();
    }

    public static boolean isDebugOrMaster() {
        // True only for the DEBUG and MASTER build channels.
        return AppConfig.DEFAULT_CHANNEL == BuildChannel.DEBUG || AppConfig.DEFAULT_CHANNEL == BuildChannel.MASTER;
    }

    public static ContactRecord createSearchCloudRequest() {
        // Builds a placeholder contact whose only content is a fixed sentinel uri.
        // isCloudSearchRecord recognises it by that uri.
        UserProfile cloudDirectoryUser = new UserProfile();
        cloudDirectoryUser.uri = "search_cloud_ds_user_uri";
        return new ContactRecord(cloudDirectoryUser);
    }

    public static boolean isCloudSearchRecord(ContactRecord contactRecord) {
        // The record must be of USER type and carry the sentinel uri; any other record, or null,
        // returns false.
        return contactRecord != null && contactRecord.type == ContactType.USER && TextUtils.equals(contactRecord.user.uri, "search_cloud_ds_user_uri");
    }
}
