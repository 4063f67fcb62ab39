/*
 * Tracks how far the restore of one group has got, as a mutable record built up from partial JSON
 * updates. fromJson merges each update and turns the status text into a RestoreState through
 * RestoreState.fromString. copy takes a snapshot, and equals and hashCode compare by value with
 * status allowed to be null.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * How far the restore of a group has come, keyed by restoreStatusId.
 */
public class GroupRestoreInfo implements Entity {
    public String restoreStatusId = "";
    public String groupUri = "";
    public String name = "";
    /**
     * Stays null until a status arrives, and becomes null again when a status name matches no
     * RestoreState.
     */
    public RestoreState status = null;
    public TriState exists = TriState.MAYBE;

    public GroupRestoreInfo() {
    }

    /**
     * Copies field by field. The fields are strings, an enum constant and exists, so reassigning a
     * field on either object later leaves the other as it was.
     */
    private GroupRestoreInfo(GroupRestoreInfo other) {
        this.restoreStatusId = other.restoreStatusId;
        this.groupUri = other.groupUri;
        this.name = other.name;
        this.status = other.status;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.restoreStatusId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.restoreStatusId = json.optString("restoreStatusId", this.restoreStatusId);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.name = json.optString("name", this.name);
        // Only a present key changes status. A missing key keeps the current state, while a name
        // RestoreState does not match, such as "recoveryfailed" in the wrong case, sets status
        // back to null.
        if (json.has("status")) {
            this.status = RestoreState.fromString(json.optString("status"));
        }
    }

    @Override
    public Entity copy() {
        return new GroupRestoreInfo(this);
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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupRestoreInfo other = (GroupRestoreInfo) obj;
        // status is compared with ==, which suits enum constants and matches null only with null.
        return this.restoreStatusId.equals(other.restoreStatusId)
                && this.groupUri.equals(other.groupUri)
                && this.name.equals(other.name)
                && this.status == other.status
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.restoreStatusId.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.name.hashCode();
        // A null status adds 0, so hashing works before any status is known; exists must still be
        // non-null.
        result = result * 31 + (this.status == null ? 0 : this.status.hashCode());
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    /**
     * The stages of a group restore, named as the core names them.
     */
    public enum RestoreState {
        NegotiatingReEntryWithDevice,
        SharedGroupRecoveryRequestSent,
        RecoverySuccessful,
        ProtectedGroupRequiresJoin,
        RecoveryFailedSuggestManualRetry,
        RecoveryFailed;

        /**
         * The state of this name, or null for one it does not know.
         */
        static RestoreState fromString(String name) {
            // Scans the constants in declaration order and matches name() exactly, case included.
            // A null name matches nothing, because equals with null is false.
            for (RestoreState state : values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
            return null;
        }
    }
}
