/*
 * Holds one invitation the user sent as a mutable Entity keyed by invitationId. fromJson patches
 * it from JSON, copy duplicates it, and equals and hashCode compare it by value, exists included.
 * acceptState starts as MAYBE and becomes YES or NO only once a JSON object carries "acceptState",
 * so MAYBE means no JSON has carried that key yet.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An invitation to a group that the user sent, keyed by invitationId.
 */
public class GroupInvitationSentEntity implements Entity {
    public String invitationId = "";
    public String groupUri = "";
    /**
     * Stored as the raw JSON text.
     */
    public String invitee = "";
    public long timestamp = 0L;
    public TriState acceptState = TriState.MAYBE;
    public String pinUri = "";
    /**
     * rejected and pending are independent booleans; this class does not keep them exclusive or
     * tie them to acceptState.
     */
    public boolean rejected = false;
    public boolean pending = false;
    /** The invitee gave a wrong passphrase when joining. */
    public boolean failed = false;
    public TriState exists = TriState.MAYBE;

    public GroupInvitationSentEntity() {
    }

    /**
     * Copies every field, so reassigning a field on the copy leaves this object unchanged.
     */
    private GroupInvitationSentEntity(GroupInvitationSentEntity other) {
        this.invitationId = other.invitationId;
        this.groupUri = other.groupUri;
        this.invitee = other.invitee;
        this.timestamp = other.timestamp;
        this.acceptState = other.acceptState;
        this.pinUri = other.pinUri;
        this.rejected = other.rejected;
        this.pending = other.pending;
        this.failed = other.failed;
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
        this.invitationId = json.optString("invitationId", this.invitationId);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.invitee = json.optString("invitee", this.invitee);
        // Same text-then-double parse as the other entities: "1.5E3" gives 1500, "" gives 0, and
        // non-numeric text throws NumberFormatException out of fromJson after the earlier fields
        // were set.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // optBoolean with no default returns false for any value that is not a boolean or "true"
        // text, so any present but unexpected value turns acceptState to NO rather than leaving it
        // MAYBE.
        if (json.has("acceptState")) {
            this.acceptState = json.optBoolean("acceptState") ? TriState.YES : TriState.NO;
        }
        this.pinUri = json.optString("pinUri", this.pinUri);
        this.rejected = json.optBoolean("rejected", this.rejected);
        this.pending = json.optBoolean("pending", this.pending);
        this.failed = json.optBoolean("invitationJoinerPasswordFailure", this.failed);
    }

    @Override
    public Entity copy() {
        return new GroupInvitationSentEntity(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }

    /**
     * Compares all ten fields, including failed and exists.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupInvitationSentEntity other = (GroupInvitationSentEntity) obj;
        return this.invitationId.equals(other.invitationId)
                && this.groupUri.equals(other.groupUri)
                && this.invitee.equals(other.invitee)
                && this.timestamp == other.timestamp
                && this.acceptState == other.acceptState
                && this.pinUri.equals(other.pinUri)
                && this.rejected == other.rejected
                && this.pending == other.pending
                && this.failed == other.failed
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier recipe: booleans fold to 1231/1237 and the long to (int)(t ^ t
        // >>> 32). Every field hashed is also compared in equals, so equal objects hash alike.
        int result = 1;
        result = result * 31 + this.invitationId.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.invitee.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.acceptState.hashCode();
        result = result * 31 + this.pinUri.hashCode();
        result = result * 31 + (this.rejected ? 1231 : 1237);
        result = result * 31 + (this.pending ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
