/*
 * Models one chat message as a mutable record. It holds ids that link it to related records, such
 * as the file transfer, picture, location, sticker and call event, plus enum-typed status,
 * priority, recall state and type. fromJson overlays only the keys present in a JSON object, so
 * repeated calls act as partial updates on one instance. copy() duplicates the record through the
 * copy constructor, and getId builds a composite key from the conversation and numeric id. equals
 * and hashCode cover every field including sharing, and the nested enums convert between constants
 * and their string labels, falling back to Unspecified for any label they do not know.
 */
package com.norvanor.chat;

import java.util.Hashtable;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

public class Message implements Entity {
    public String callEventId = "";
    public String channelInvitationId = "";
    public String confInviteRequestId = "";
    /**
     * Filled from the JSON key "confUserLeftReason", not from a key named after the field.
     */
    public ProtectionState leftReason = ProtectionState.Unspecified;
    public String conversationId = "";
    public boolean deleted = false;
    /**
     * Updated by merging, not replacing: fromJson combines incoming ephemeral data with what is
     * already here.
     */
    public JSONObject ephemeral = new JSONObject();
    public String fileTransferId = "";
    public long id = 0;
    public boolean incoming = false;
    public String locationId = "";
    public String message = "";
    public String pictureTransferId = "";
    public Priority priority = Priority.None;
    public RecallStatus recallStatus = RecallStatus.Unspecified;
    public String senderUri = "";
    public MessageStatus status = MessageStatus.Unspecified;
    public boolean statusIsPartial = false;
    public String stickerId = "";
    public String textMessageContextId = "";
    public long timestamp = 0;
    public MessageType type = MessageType.Text;
    public String userKeyExchangeId = "";
    /**
     * Exposed through getExists and setExists. fromJson never touches it, so it starts as MAYBE
     * until a caller sets it.
     */
    public TriState sharing = TriState.MAYBE;

    /**
     * Copies each field reference. Strings and enum constants cannot change, but ephemeral ends up
     * as the same JSONObject instance in both messages, so mutating it through one copy shows in
     * the other.
     */
    public Message(Message other) {
        this.callEventId = other.callEventId;
        this.channelInvitationId = other.channelInvitationId;
        this.confInviteRequestId = other.confInviteRequestId;
        this.leftReason = other.leftReason;
        this.conversationId = other.conversationId;
        this.deleted = other.deleted;
        this.ephemeral = other.ephemeral;
        this.fileTransferId = other.fileTransferId;
        this.id = other.id;
        this.incoming = other.incoming;
        this.locationId = other.locationId;
        this.message = other.message;
        this.pictureTransferId = other.pictureTransferId;
        this.priority = other.priority;
        this.recallStatus = other.recallStatus;
        this.senderUri = other.senderUri;
        this.status = other.status;
        this.statusIsPartial = other.statusIsPartial;
        this.stickerId = other.stickerId;
        this.textMessageContextId = other.textMessageContextId;
        this.timestamp = other.timestamp;
        this.type = other.type;
        this.userKeyExchangeId = other.userKeyExchangeId;
        this.sharing = other.sharing;
    }

    public Message() {
    }

    @Override
    public final String getId() {
        // Joins the conversation id and numeric id with a bar, so conversationId "c1" with id 42
        // gives "c1|42". Messages in different conversations can therefore share a numeric id
        // without their keys colliding.
        return this.conversationId + "|" + String.valueOf(this.id);
    }

    @Override
    public final void fromJson(JSONObject json) {
        // Each optString passes the current value as its fallback, so a key missing from json
        // leaves that field unchanged instead of resetting it.
        this.callEventId = json.optString("callEventId", this.callEventId);
        this.channelInvitationId = json.optString("channelInvitationId", this.channelInvitationId);
        this.confInviteRequestId = json.optString("confInviteRequestId", this.confInviteRequestId);
        // Enum fields round-trip through their labels: the current value's toString is the
        // fallback, and fromString maps the result back. A label the enum does not know becomes
        // Unspecified.
        this.leftReason = ProtectionState.fromString(json.optString("confUserLeftReason", this.leftReason.toString()));
        // The conversation id arrives under the short key "conv", the same key MessageFilter
        // writes.
        this.conversationId = json.optString("conv", this.conversationId);
        this.deleted = json.optBoolean("deleted", this.deleted);
        // optJSONObject returns null when "ephemeral" is missing or is not an object. In that case
        // the outcome depends on how JsonUtils.mergeJson treats a null first argument.
        this.ephemeral = JsonUtils.mergeJson(json.optJSONObject("ephemeral"), this.ephemeral);
        this.fileTransferId = json.optString("fileTransferId", this.fileTransferId);
        // Read as a string and then parsed, so a JSON number 42 or a string "42" both give 42, and
        // an empty string gives 0. Any non-numeric text makes Long.parseLong throw
        // NumberFormatException, which leaves the fields after this point unread.
        if (json.has("id")) {
            String value = json.optString("id", "");
            this.id = value.isEmpty() ? 0 : Long.parseLong(value);
        }
        this.incoming = json.optBoolean("incoming", this.incoming);
        this.locationId = json.optString("locationId", this.locationId);
        this.message = json.optString("message", this.message);
        this.pictureTransferId = json.optString("pictureTransferId", this.pictureTransferId);
        this.priority = Priority.fromString(json.optString("priority", this.priority.toString()));
        this.recallStatus = RecallStatus.fromString(json.optString("recallStatus", this.recallStatus.toString()));
        this.senderUri = json.optString("senderUri", this.senderUri);
        this.status = MessageStatus.fromString(json.optString("status", this.status.toString()));
        this.statusIsPartial = json.optBoolean("statusIsPartial", this.statusIsPartial);
        this.stickerId = json.optString("stickerId", this.stickerId);
        this.textMessageContextId = json.optString("textMessageContextId", this.textMessageContextId);
        // Parsed the same way as id: the empty string gives 0 and non-numeric text throws.
        if (json.has("timestamp")) {
            String value = json.optString("timestamp", "");
            this.timestamp = value.isEmpty() ? 0 : Long.parseLong(value);
        }
        // The default type is Text, so when "type" is absent its label "Text" round-trips and the
        // type stays Text.
        this.type = MessageType.fromString(json.optString("type", this.type.toString()));
        this.userKeyExchangeId = json.optString("userKeyExchangeId", this.userKeyExchangeId);
    }

    @Override
    public final Entity copy() {
        // Returns a new Message built by the copy constructor, which shares the ephemeral object
        // with this one.
        return new Message(this);
    }

    @Override
    public final void setExists(TriState state) {
        // The only way sharing changes after construction, because fromJson leaves it alone.
        this.sharing = state;
    }

    @Override
    public final TriState getExists() {
        return this.sharing;
    }

    @Override
    public int hashCode() {
        // Folds every field in declaration order with the usual multiply-by-31 step, ending with
        // sharing. Booleans add 1231 or 1237, as Boolean.hashCode does, and ephemeral goes through
        // JsonUtils.jsonHashCode to pair with the jsonEquals call in equals. The long fields id
        // and timestamp are cast to int, so only their low 32 bits affect the hash.
        return (((((((((((((((((((((((31 + (this.callEventId == null ? 0 : this.callEventId.hashCode())) * 31
                + (this.channelInvitationId == null ? 0 : this.channelInvitationId.hashCode())) * 31
                + (this.confInviteRequestId == null ? 0 : this.confInviteRequestId.hashCode())) * 31
                + (this.leftReason == null ? 0 : this.leftReason.hashCode())) * 31
                + (this.conversationId == null ? 0 : this.conversationId.hashCode())) * 31
                + (this.deleted ? 1231 : 1237)) * 31
                + (this.ephemeral == null ? 0 : JsonUtils.jsonHashCode(this.ephemeral))) * 31
                + (this.fileTransferId == null ? 0 : this.fileTransferId.hashCode())) * 31
                + (int) this.id) * 31
                + (this.incoming ? 1231 : 1237)) * 31
                + (this.locationId == null ? 0 : this.locationId.hashCode())) * 31
                + (this.message == null ? 0 : this.message.hashCode())) * 31
                + (this.pictureTransferId == null ? 0 : this.pictureTransferId.hashCode())) * 31
                + (this.priority == null ? 0 : this.priority.hashCode())) * 31
                + (this.recallStatus == null ? 0 : this.recallStatus.hashCode())) * 31
                + (this.senderUri == null ? 0 : this.senderUri.hashCode())) * 31
                + (this.status == null ? 0 : this.status.hashCode())) * 31
                + (this.statusIsPartial ? 1231 : 1237)) * 31
                + (this.stickerId == null ? 0 : this.stickerId.hashCode())) * 31
                + (this.textMessageContextId == null ? 0 : this.textMessageContextId.hashCode())) * 31
                + (int) this.timestamp) * 31
                + (this.type == null ? 0 : this.type.hashCode())) * 31
                + (this.userKeyExchangeId == null ? 0 : this.userKeyExchangeId.hashCode())) * 31
                + (this.sharing != null ? this.sharing.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Starts true for the same-reference case. Otherwise it requires the exact same class, so
        // an instance of a subclass never equals a plain Message. The fields are then compared
        // null-safely in declaration order, and the first mismatch returns false.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                Message other = (Message) obj;
                if (this.callEventId == null) {
                    if (other.callEventId != null) {
                        return false;
                    }
                } else if (!this.callEventId.equals(other.callEventId)) {
                    return false;
                }
                if (this.channelInvitationId == null) {
                    if (other.channelInvitationId != null) {
                        return false;
                    }
                } else if (!this.channelInvitationId.equals(other.channelInvitationId)) {
                    return false;
                }
                if (this.confInviteRequestId == null) {
                    if (other.confInviteRequestId != null) {
                        return false;
                    }
                } else if (!this.confInviteRequestId.equals(other.confInviteRequestId)) {
                    return false;
                }
                if (this.leftReason == null) {
                    if (other.leftReason != null) {
                        return false;
                    }
                } else if (!this.leftReason.equals(other.leftReason)) {
                    return false;
                }
                if (this.conversationId == null) {
                    if (other.conversationId != null) {
                        return false;
                    }
                } else if (!this.conversationId.equals(other.conversationId)) {
                    return false;
                }
                if (this.deleted != other.deleted) {
                    return false;
                }
                // Compared through JsonUtils.jsonEquals rather than JSONObject.equals, matching
                // the jsonHashCode used in hashCode.
                if (this.ephemeral == null) {
                    if (other.ephemeral != null) {
                        return false;
                    }
                } else if (!JsonUtils.jsonEquals(this.ephemeral, other.ephemeral)) {
                    return false;
                }
                if (this.fileTransferId == null) {
                    if (other.fileTransferId != null) {
                        return false;
                    }
                } else if (!this.fileTransferId.equals(other.fileTransferId)) {
                    return false;
                }
                if (this.id != other.id) {
                    return false;
                }
                if (this.incoming != other.incoming) {
                    return false;
                }
                if (this.locationId == null) {
                    if (other.locationId != null) {
                        return false;
                    }
                } else if (!this.locationId.equals(other.locationId)) {
                    return false;
                }
                if (this.message == null) {
                    if (other.message != null) {
                        return false;
                    }
                } else if (!this.message.equals(other.message)) {
                    return false;
                }
                if (this.pictureTransferId == null) {
                    if (other.pictureTransferId != null) {
                        return false;
                    }
                } else if (!this.pictureTransferId.equals(other.pictureTransferId)) {
                    return false;
                }
                if (this.priority == null) {
                    if (other.priority != null) {
                        return false;
                    }
                } else if (!this.priority.equals(other.priority)) {
                    return false;
                }
                if (this.recallStatus == null) {
                    if (other.recallStatus != null) {
                        return false;
                    }
                } else if (!this.recallStatus.equals(other.recallStatus)) {
                    return false;
                }
                if (this.senderUri == null) {
                    if (other.senderUri != null) {
                        return false;
                    }
                } else if (!this.senderUri.equals(other.senderUri)) {
                    return false;
                }
                if (this.status == null) {
                    if (other.status != null) {
                        return false;
                    }
                } else if (!this.status.equals(other.status)) {
                    return false;
                }
                if (this.statusIsPartial != other.statusIsPartial) {
                    return false;
                }
                if (this.stickerId == null) {
                    if (other.stickerId != null) {
                        return false;
                    }
                } else if (!this.stickerId.equals(other.stickerId)) {
                    return false;
                }
                if (this.textMessageContextId == null) {
                    if (other.textMessageContextId != null) {
                        return false;
                    }
                } else if (!this.textMessageContextId.equals(other.textMessageContextId)) {
                    return false;
                }
                if (this.timestamp != other.timestamp) {
                    return false;
                }
                if (this.type == null) {
                    if (other.type != null) {
                        return false;
                    }
                } else if (!this.type.equals(other.type)) {
                    return false;
                }
                if (this.userKeyExchangeId == null) {
                    if (other.userKeyExchangeId != null) {
                        return false;
                    }
                } else if (!this.userKeyExchangeId.equals(other.userKeyExchangeId)) {
                    return false;
                }
                // Reached only when every other field matches, so sharing decides the result last.
                return this.sharing.equals(other.sharing);
            }
        }
        return result;
    }

    /**
     * Each constant carries the label used in JSON and returned by toString. Unspecified's label
     * is the empty string.
     */
    public enum MessageStatus {
        Pending("Pending"),
        Failed("Failed"),
        Sending("Sending"),
        Sent("Sent"),
        Delivered("Delivered"),
        Read("Read"),
        Unspecified("");
        
        /**
         * Maps each label to its constant. It is built on the first fromString call and reused
         * afterwards.
         */
        private static Hashtable<String, MessageStatus> lookup;
        private final String label;

        private MessageStatus(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        public static MessageStatus fromString(String value) {
            MessageStatus messageStatus;
            // Filled in a local table first and assigned to lookup only once complete.
            if (lookup == null) {
                Hashtable<String, MessageStatus> hashtable = new Hashtable<>();
                for (MessageStatus candidate : values()) {
                    hashtable.put(candidate.label, candidate);
                }
                lookup = hashtable;
            }
            if (value != null) {
                messageStatus = lookup.get(value);
            } else {
                messageStatus = null;
            }
            // Lookup is exact and case-sensitive: "Read" gives Read, but "read", null or any
            // unknown text gives Unspecified, as does "" through Unspecified's own label.
            return messageStatus == null ? Unspecified : messageStatus;
        }
    }

    public enum RecallStatus {
        Pending("Pending"),
        Failed("Failed"),
        Recalled("Recalled"),
        Unspecified("");
        
        private final String label;

        private RecallStatus(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * Each comparison calls equals on the literal, so a null value falls through every test to
         * Unspecified without throwing.
         */
        public static RecallStatus fromString(String value) {
            if ("Pending".equals(value)) {
                return Pending;
            }
            if ("Failed".equals(value)) {
                return Failed;
            }
            if ("Recalled".equals(value)) {
                return Recalled;
            }
            return Unspecified;
        }
    }

    /**
     * Every label equals its constant's name except Unspecified, whose label is empty. An unknown
     * type string therefore parses to Unspecified, not Text.
     */
    public enum MessageType {
        Text("Text"),
        Ping("Ping"),
        Broadcast("Broadcast"),
        FileTransfer("FileTransfer"),
        PictureTransfer("PictureTransfer"),
        HighQualityPictureReq("HighQualityPictureReq"),
        ConfIncomingInviteReq("ConfIncomingInviteReq"),
        ConfOutgoingInviteReq("ConfOutgoingInviteReq"),
        ConfOutgoingInviteReqDenied("ConfOutgoingInviteReqDenied"),
        ConfWeJoined("ConfWeJoined"),
        ConfUserJoined("ConfUserJoined"),
        ConfUserLeft("ConfUserLeft"),
        ChannelParticipantLeft("ChannelParticipantLeft"),
        Location("Location"),
        ContactReInvite("ContactReInvite"),
        ContactInvite("ContactInvite"),
        CallEvent("CallEvent"),
        ChannelInvitation("ChannelInvitation"),
        TextWithContext("TextWithContext"),
        Sticker("Sticker"),
        KeyExchange("KeyExchange"),
        ProtectionEnabled("ProtectionEnabled"),
        ProtectionDisabled("ProtectionDisabled"),
        ProtectedMessageRejected("ProtectedMessageRejected"),
        Expired("Expired"),
        Shred("Shred"),
        Unspecified("");
        
        private static Hashtable<String, MessageType> lookup;
        private final String label;

        private MessageType(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * Uses the same lazily built, case-sensitive label table as MessageStatus, with
         * Unspecified for null or unknown input.
         */
        public static MessageType fromString(String value) {
            MessageType messageType;
            if (lookup == null) {
                Hashtable<String, MessageType> hashtable = new Hashtable<>();
                for (MessageType candidate : values()) {
                    hashtable.put(candidate.label, candidate);
                }
                lookup = hashtable;
            }
            if (value != null) {
                messageType = lookup.get(value);
            } else {
                messageType = null;
            }
            return messageType == null ? Unspecified : messageType;
        }
    }

    public enum Priority {
        None("None"),
        High("High"),
        Unspecified("");
        
        private final String label;

        private Priority(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * The field default is None, whose label "None" round-trips when the key is absent. An
         * empty string or any other text, such as "Low", gives Unspecified.
         */
        public static Priority fromString(String value) {
            if ("None".equals(value)) {
                return None;
            }
            if ("High".equals(value)) {
                return High;
            }
            return Unspecified;
        }
    }

    public enum ProtectionState {
        None("None"),
        ProtectionDisabled("ProtectionDisabled"),
        Unspecified("");
        
        private final String label;

        private ProtectionState(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * leftReason starts as Unspecified, so when "confUserLeftReason" is absent its empty label
         * is passed back in and also yields Unspecified.
         */
        public static ProtectionState fromString(String value) {
            if ("None".equals(value)) {
                return None;
            }
            if ("ProtectionDisabled".equals(value)) {
                return ProtectionDisabled;
            }
            return Unspecified;
        }
    }
}
