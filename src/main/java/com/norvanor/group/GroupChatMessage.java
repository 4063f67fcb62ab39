/*
 * Holds one group chat message as a mutable Entity. fromJson patches it from JSON, copy duplicates
 * it, and equals and hashCode compare it field by field, exists included. Its key joins the chat
 * and message ids, so the same messageId in two chats yields two separate entities.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A message of a group chat, keyed by chat and messageId.
 */
public class GroupChatMessage implements Entity {
    public String conv = "";
    public String messageId = "";
    public String text = "";
    public String senderUri = "";
    /**
     * state and type are kept as the raw JSON text; nothing here parses them.
     */
    public String state = "";
    public String type = "";
    public long timestamp = 0L;
    /**
     * Starts at MAYBE and changes only through setExists; fromJson never sets it.
     */
    public TriState exists = TriState.MAYBE;

    public GroupChatMessage() {
    }

    private GroupChatMessage(GroupChatMessage other) {
        this.conv = other.conv;
        this.messageId = other.messageId;
        this.text = other.text;
        this.senderUri = other.senderUri;
        this.state = other.state;
        this.type = other.type;
        this.timestamp = other.timestamp;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // For example, conv "c1" and messageId "m7" give "c1|m7". The left operand is a String, so
        // '|' is appended as text rather than added as a number.
        return this.conv + '|' + this.messageId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.conv = json.optString("conv", this.conv);
        this.messageId = json.optString("messageId", this.messageId);
        this.text = json.optString("message", this.text);
        this.senderUri = json.optString("senderUri", this.senderUri);
        this.state = json.optString("state", this.state);
        this.type = json.optString("type", this.type);
        // The timestamp is read as text and then parsed as a double, so both 1700000000000 and
        // "1.7E12" work, and the cast to long drops any fraction (12.9 becomes 12). An empty value
        // gives 0. Non-numeric text makes parseDouble throw NumberFormatException out of fromJson,
        // after the fields above were already updated.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
    }

    @Override
    public Entity copy() {
        // Every field is a String, long or TriState reference, so reassigning a field on the copy
        // leaves this message unchanged.
        return new GroupChatMessage(this);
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
        GroupChatMessage other = (GroupChatMessage) obj;
        return this.conv.equals(other.conv)
                && this.messageId.equals(other.messageId)
                && this.text.equals(other.text)
                && this.senderUri.equals(other.senderUri)
                && this.state.equals(other.state)
                && this.type.equals(other.type)
                && this.timestamp == other.timestamp
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier recipe as the other entities; the long timestamp folds to (int)(t ^ t
        // >>> 32). Every field hashed is also compared in equals.
        int result = 1;
        result = result * 31 + this.conv.hashCode();
        result = result * 31 + this.messageId.hashCode();
        result = result * 31 + this.text.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + this.state.hashCode();
        result = result * 31 + this.type.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
