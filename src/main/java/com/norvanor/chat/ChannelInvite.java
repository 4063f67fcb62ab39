/*
 * Models an invitation to a channel, with its sender, message text, direction in the incoming
 * flag, and outcome in status. fromJson merges a JSON object into the fields and maps the "status"
 * string through InviteStatus.fromString. copy duplicates all seven fields. equals and hashCode
 * read those same fields, so equal invites always hash alike.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An invitation to a channel, keyed by id.
 */
public class ChannelInvite implements Entity {
    public String id = "";
    public String channelUri = "";
    public String senderUri = "";
    public String messageText = "";
    public boolean incoming = false;
    public InviteStatus status = InviteStatus.Unspecified;
    public TriState exists = TriState.MAYBE;

    public ChannelInvite() {
    }

    private ChannelInvite(ChannelInvite other) {
        this.id = other.id;
        this.channelUri = other.channelUri;
        this.senderUri = other.senderUri;
        this.messageText = other.messageText;
        this.incoming = other.incoming;
        this.status = other.status;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        // Each optString keeps the current value when its key is absent; a numeric value such as 7
        // is stored as its text "7".
        this.id = json.optString("id", this.id);
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.senderUri = json.optString("senderUri", this.senderUri);
        this.messageText = json.optString("messageText", this.messageText);
        this.incoming = json.optBoolean("incoming", this.incoming);
        // A present status key always replaces the status. "Accepted" maps to Accepted, while
        // "accepted", an empty value or any other text becomes Unspecified rather than keeping the
        // previous status.
        if (json.has("status")) {
            this.status = InviteStatus.fromString(json.optString("status"));
        }
    }

    @Override
    public Entity copy() {
        return new ChannelInvite(this);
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
        ChannelInvite other = (ChannelInvite) obj;
        return this.id.equals(other.id)
                && this.channelUri.equals(other.channelUri)
                && this.senderUri.equals(other.senderUri)
                && this.messageText.equals(other.messageText)
                && this.incoming == other.incoming
                && this.status == other.status
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + this.messageText.hashCode();
        result = result * 31 + (this.incoming ? 1231 : 1237);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    /**
     * The invitation's state, from the "status" key; an unknown name is Unspecified.
     */
    public enum InviteStatus {
        Accepted, Error, Unspecified;

        /**
         * Linear, case-sensitive search over the three constants. A null value matches none of
         * them, because name().equals(null) is false, so it also yields Unspecified.
         */
        public static InviteStatus fromString(String value) {
            for (InviteStatus v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
