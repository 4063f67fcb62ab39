/*
 * Models an invitation record as a mutable entity keyed by inviteId. fromJson merges a JSON object
 * into the fields: it reads the id from "id", parses the method and status labels into their
 * enums, and converts categoryId and timestamp from number or text, while absent keys leave fields
 * untouched. The TriState changes only through setExists, copy duplicates every field, and
 * hashCode and equals cover all eleven fields.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

public class Invite implements Entity {
    public long categoryId = 0;
    public String greeting = "";
    public String inviteId = "";
    public boolean incoming = false;
    public InviteMethod inviteMethod = InviteMethod.Unspecified;
    public boolean read = false;
    public String securityQuestion = "";
    public InviteStatus status = InviteStatus.Unspecified;
    public long timestamp = 0;
    public String userUri = "";
    /**
     * Starts as MAYBE and is not read by fromJson.
     */
    public TriState trustLevel = TriState.MAYBE;

    public Invite() {
    }

    private Invite(Invite entity) {
        this.categoryId = entity.categoryId;
        this.greeting = entity.greeting;
        this.inviteId = entity.inviteId;
        this.incoming = entity.incoming;
        this.inviteMethod = entity.inviteMethod;
        this.read = entity.read;
        this.securityQuestion = entity.securityQuestion;
        this.status = entity.status;
        this.timestamp = entity.timestamp;
        this.userUri = entity.userUri;
        this.trustLevel = entity.trustLevel;
    }

    @Override
    public final String getId() {
        return this.inviteId;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // Read only when the key exists. The value passes through double and is truncated to long,
        // so 3.9 becomes 3, and a value optDouble cannot read as a number sets 0 instead of
        // keeping the old value.
        if (json.has("categoryId")) {
            this.categoryId = (long) json.optDouble("categoryId", 0.0d);
        }
        this.greeting = json.optString("greeting", this.greeting);
        // The JSON key is "id", not "inviteId".
        this.inviteId = json.optString("id", this.inviteId);
        this.incoming = json.optBoolean("incoming", this.incoming);
        // A missing key defaults to the current label, so the method stays the same; an unknown
        // label becomes Unspecified.
        this.inviteMethod = InviteMethod.fromString(json.optString("inviteMethod", this.inviteMethod.toString()));
        this.read = json.optBoolean("read", this.read);
        this.securityQuestion = json.optString("securityQuestion", this.securityQuestion);
        this.status = InviteStatus.fromString(json.optString("status", this.status.toString()));
        // Read as text so that both numeric and string JSON values work: 1700 and "1700" both give
        // 1700, an empty string gives 0, and text that is not a whole number, such as "1.5", makes
        // Long.parseLong throw NumberFormatException.
        if (json.has("timestamp")) {
            String timestampString = json.optString("timestamp", "");
            this.timestamp = timestampString.isEmpty() ? 0 : Long.parseLong(timestampString);
        }
        this.userUri = json.optString("userUri", this.userUri);
    }

    @Override
    public final Entity copy() {
        return new Invite(this);
    }

    @Override
    public final void setExists(TriState trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    public final TriState getExists() {
        return this.trustLevel;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // categoryId here, and timestamp later, are narrowed to int, which keeps only their low 32
        // bits: (int) 4294967297L is 1. Equal longs still give equal hashes, so the hash stays
        // consistent with equals.
        int hashCode = (((int) this.categoryId) + 31) * 31;
        hashCode = ((this.greeting == null ? 0 : this.greeting.hashCode()) + hashCode) * 31;
        hashCode = ((this.inviteId == null ? 0 : this.inviteId.hashCode()) + hashCode) * 31;
        hashCode = ((this.incoming ? 1231 : 1237) + hashCode) * 31;
        // Folds two fields at once: inviteMethod, then read as 1231 or 1237, before the next
        // multiply by 31.
        hashCode = (((this.inviteMethod == null ? 0 : this.inviteMethod.hashCode()) + hashCode) * 31 + (this.read ? 1231 : 1237)) * 31;
        hashCode = ((this.securityQuestion == null ? 0 : this.securityQuestion.hashCode()) + hashCode) * 31;
        hashCode = (((this.status == null ? 0 : this.status.hashCode()) + hashCode) * 31 + ((int) this.timestamp)) * 31;
        hashCode = ((this.userUri == null ? 0 : this.userUri.hashCode()) + hashCode) * 31;
        if (this.trustLevel != null) {
            i = this.trustLevel.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Invite other = (Invite) obj;
        // Every field is compared in declaration order, with a null string or enum equal only to
        // null.
        if (this.categoryId != other.categoryId) {
            return false;
        }
        if (this.greeting == null) {
            if (other.greeting != null) {
                return false;
            }
        } else if (!this.greeting.equals(other.greeting)) {
            return false;
        }
        if (this.inviteId == null) {
            if (other.inviteId != null) {
                return false;
            }
        } else if (!this.inviteId.equals(other.inviteId)) {
            return false;
        }
        if (this.incoming != other.incoming) {
            return false;
        }
        if (this.inviteMethod == null) {
            if (other.inviteMethod != null) {
                return false;
            }
        } else if (!this.inviteMethod.equals(other.inviteMethod)) {
            return false;
        }
        if (this.read != other.read) {
            return false;
        }
        if (this.securityQuestion == null) {
            if (other.securityQuestion != null) {
                return false;
            }
        } else if (!this.securityQuestion.equals(other.securityQuestion)) {
            return false;
        }
        if (this.status == null) {
            if (other.status != null) {
                return false;
            }
        } else if (!this.status.equals(other.status)) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.userUri == null) {
            if (other.userUri != null) {
                return false;
            }
        } else if (!this.userUri.equals(other.userUri)) {
            return false;
        }
        return this.trustLevel.equals(other.trustLevel);
    }

    /**
     * Labels match the JSON values. Unspecified carries "", so it serializes to an empty string,
     * and any unknown or null label parses back to it.
     */
    public enum InviteMethod {
        Pin("Pin"),
        Barcode("Barcode"),
        Email("Email"),
        Nfc("Nfc"),
        Unspecified("");
        
        private final String _label;

        /**
         * Case-sensitive, so "pin" yields Unspecified.
         */
        public static InviteMethod fromString(String label) {
            if ("Pin".equals(label)) {
                return Pin;
            }
            if ("Barcode".equals(label)) {
                return Barcode;
            }
            if ("Email".equals(label)) {
                return Email;
            }
            if ("Nfc".equals(label)) {
                return Nfc;
            }
            return Unspecified;
        }

        private InviteMethod(String label) {
            this._label = label;
        }

        @Override
        public final String toString() {
            return this._label;
        }
    }

    public enum InviteStatus {
        New("New"),
        Accepted("Accepted"),
        BadPassword("BadPassword"),
        Rejected("Rejected"),
        Unspecified("");
        
        private final String _label;

        /**
         * Uses the same exact-match scheme as InviteMethod.fromString; "BadPassword" gives
         * BadPassword, and "Bad" gives Unspecified.
         */
        public static InviteStatus fromString(String label) {
            if ("New".equals(label)) {
                return New;
            }
            if ("Accepted".equals(label)) {
                return Accepted;
            }
            if ("BadPassword".equals(label)) {
                return BadPassword;
            }
            if ("Rejected".equals(label)) {
                return Rejected;
            }
            return Unspecified;
        }

        private InviteStatus(String label) {
            this._label = label;
        }

        @Override
        public final String toString() {
            return this._label;
        }
    }
}
