/*
 * Holds one received group invitation as a mutable record that the chat core handles through
 * Entity. fromJson patches its fields from a JSON object, copy hands out a detached duplicate, and
 * setExists/getExists carry a TriState that starts at MAYBE and that fromJson never touches.
 * equals and hashCode compare the record by value, exists included, so the same invitation with a
 * different exists state is a different object. The two nested enums turn the state and joinStatus
 * text into constants, with Unspecified as the fallback.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An invitation to a group that the user received, keyed by invitationId.
 */
public class Conversation implements Entity {
    /**
     * Returned unchanged by getId, so this string is the entity's key.
     */
    public String invitationId = "";
    public String groupUri = "";
    public String groupName = "";
    public String inviterUri = "";
    public boolean groupIsProtected = false;
    public boolean isForRestore = false;
    /**
     * Replaced only when the JSON has a "state" key; a present key whose text matches no constant
     * resets it to Unspecified instead of keeping the old value.
     */
    public ConversationState state = ConversationState.Unspecified;
    /**
     * optLong keeps the current value when the key is missing or cannot be read as a number.
     */
    public long sortKey = 0L;
    /**
     * Same rule as state: replaced only when "joinStatus" is present, and unknown text gives
     * Unspecified.
     */
    public JoinStatus joinStatus = JoinStatus.Unspecified;
    /**
     * Copied as given from the JSON; this class never relates it to maxAttempts.
     */
    public long attemptsLeft = 0L;
    public long maxAttempts = 0L;
    /** The invitation is new to the user (its splat, until GroupClearSplatInvitation). */
    public boolean unread = false;
    /** The question a joiner must answer; "" when the invitation asks none. */
    public String securityQuestion = "";
    /**
     * Starts at MAYBE and changes only through setExists.
     */
    public TriState exists = TriState.MAYBE;

    public Conversation() {
    }

    /**
     * Copies the fields one at a time, exists included; a new field must be added here and in
     * equals, or copies and comparisons will leave it out.
     */
    private Conversation(Conversation other) {
        this.invitationId = other.invitationId;
        this.groupUri = other.groupUri;
        this.groupName = other.groupName;
        this.inviterUri = other.inviterUri;
        this.groupIsProtected = other.groupIsProtected;
        this.isForRestore = other.isForRestore;
        this.state = other.state;
        this.sortKey = other.sortKey;
        this.joinStatus = other.joinStatus;
        this.attemptsLeft = other.attemptsLeft;
        this.maxAttempts = other.maxAttempts;
        this.unread = other.unread;
        this.securityQuestion = other.securityQuestion;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.invitationId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        // Passing the current value as the default is what makes a partial update leave other
        // fields alone: {"groupName":"Team"} changes only groupName.
        this.invitationId = json.optString("invitationId", this.invitationId);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.groupName = json.optString("groupName", this.groupName);
        this.inviterUri = json.optString("inviterUri", this.inviterUri);
        this.groupIsProtected = json.optBoolean("groupIsProtected", this.groupIsProtected);
        this.isForRestore = json.optBoolean("isForRestore", this.isForRestore);
        // The has() check matters because fromString maps any unknown text to Unspecified,
        // including the "" that optString returns for a missing key; without it, an update lacking
        // "state" would wipe a known state.
        if (json.has("state")) {
            this.state = ConversationState.fromString(json.optString("state"));
        }
        this.sortKey = json.optLong("sortKey", this.sortKey);
        if (json.has("joinStatus")) {
            this.joinStatus = JoinStatus.fromString(json.optString("joinStatus"));
        }
        this.attemptsLeft = json.optLong("attemptsLeft", this.attemptsLeft);
        this.maxAttempts = json.optLong("maxAttempts", this.maxAttempts);
        this.unread = json.optBoolean("splat", this.unread);
        this.securityQuestion = json.optString("securityQuestion", this.securityQuestion);
    }

    @Override
    public Entity copy() {
        // Every field is a primitive, String, enum or TriState reference, so reassigning a field
        // on the copy leaves this object unchanged.
        return new Conversation(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals a Conversation,
        // which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Conversation other = (Conversation) obj;
        return this.invitationId.equals(other.invitationId)
                && this.groupUri.equals(other.groupUri)
                && this.groupName.equals(other.groupName)
                && this.inviterUri.equals(other.inviterUri)
                && this.groupIsProtected == other.groupIsProtected
                && this.isForRestore == other.isForRestore
                && this.state == other.state
                && this.sortKey == other.sortKey
                && this.joinStatus == other.joinStatus
                && this.attemptsLeft == other.attemptsLeft
                && this.maxAttempts == other.maxAttempts
                && this.unread == other.unread
                && this.securityQuestion.equals(other.securityQuestion)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier recipe: booleans fold to 1231/1237 and longs to (int)(v ^ v >>>
        // 32), the values Boolean.hashCode and Long.hashCode give. Every field mixed in here is
        // also compared by equals, so equal objects hash alike.
        int result = 1;
        result = result * 31 + this.invitationId.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.groupName.hashCode();
        result = result * 31 + this.inviterUri.hashCode();
        result = result * 31 + (this.groupIsProtected ? 1231 : 1237);
        result = result * 31 + (this.isForRestore ? 1231 : 1237);
        result = result * 31 + this.state.hashCode();
        // For example, sortKey = 4294967297 (2^32 + 1): v >>> 32 is 1, v ^ 1 is 4294967296, and
        // the int cast keeps the low 32 bits, which are 0.
        result = result * 31 + (int) (this.sortKey ^ (this.sortKey >>> 32));
        result = result * 31 + this.joinStatus.hashCode();
        result = result * 31 + (int) (this.attemptsLeft ^ (this.attemptsLeft >>> 32));
        result = result * 31 + (int) (this.maxAttempts ^ (this.maxAttempts >>> 32));
        result = result * 31 + this.securityQuestion.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    /**
     * fromString matches against name(), so it is exact and case-sensitive: "New" gives New, but
     * "new" gives Unspecified.
     */
    public enum ConversationState {
        Unspecified, New, InvitationAcceptedWaitingForConfirmation, InvitationAcceptedWaitingForPasswordVerification;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static ConversationState fromString(String value) {
            // A linear scan of values(). name().equals(null) is false, so a null value falls
            // through to Unspecified instead of throwing.
            for (ConversationState v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }

    /**
     * Uses the same lookup as ConversationState. Its
     * InvitationAcceptedWaitingForPasswordVerification shares a name with a ConversationState
     * constant, but the two belong to separate types and are never equal.
     */
    public enum JoinStatus {
        Unspecified, FailedToJoinBadPassword, FailedToJoinNoInvitation, FailedToJoinTooManyMembers, InvitationAcceptedWaitingForPasswordVerification;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static JoinStatus fromString(String value) {
            for (JoinStatus v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
