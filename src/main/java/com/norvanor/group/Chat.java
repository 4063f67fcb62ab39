package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A chat of a group, keyed by uri.
 */
public class Chat implements Entity {
    public String uri = "";
    public String groupUri = "";
    public String name = "";
    public long numMessages = 0L;
    public long unreadMessageCount = 0L;
    public boolean isDefault = false;
    public String subject = "";
    public String lastMessageId = "";
    public String latestMessage = "";
    public boolean unread = false;
    public long timestamp = 0L;
    public TriState exists = TriState.MAYBE;

    public Chat() {
    }

    private Chat(Chat other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.name = other.name;
        this.numMessages = other.numMessages;
        this.unreadMessageCount = other.unreadMessageCount;
        this.isDefault = other.isDefault;
        this.subject = other.subject;
        this.lastMessageId = other.lastMessageId;
        this.latestMessage = other.latestMessage;
        this.unread = other.unread;
        this.timestamp = other.timestamp;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.uri = json.optString("uri", this.uri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.name = json.optString("name", this.name);
        if (json.has("numMessages")) {
            String raw = json.optString("numMessages", "");
            this.numMessages = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        if (json.has("unreadMessageCount")) {
            String raw = json.optString("unreadMessageCount", "");
            this.unreadMessageCount = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.isDefault = json.optBoolean("isDefault", this.isDefault);
        this.subject = json.optString("subject", this.subject);
        this.lastMessageId = json.optString("lastMessageId", this.lastMessageId);
        this.latestMessage = json.optString("latestMessage", this.latestMessage);
        this.unread = json.optBoolean("unread", this.unread);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
    }

    @Override
    public Entity copy() {
        return new Chat(this);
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
        Chat other = (Chat) obj;
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.name.equals(other.name)
                && this.numMessages == other.numMessages
                && this.unreadMessageCount == other.unreadMessageCount
                && this.isDefault == other.isDefault
                && this.subject.equals(other.subject)
                && this.lastMessageId.equals(other.lastMessageId)
                && this.latestMessage.equals(other.latestMessage)
                && this.unread == other.unread
                && this.timestamp == other.timestamp
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (int) (this.numMessages ^ (this.numMessages >>> 32));
        result = result * 31 + (int) (this.unreadMessageCount ^ (this.unreadMessageCount >>> 32));
        result = result * 31 + (this.isDefault ? 1231 : 1237);
        result = result * 31 + this.subject.hashCode();
        result = result * 31 + this.lastMessageId.hashCode();
        result = result * 31 + this.latestMessage.hashCode();
        result = result * 31 + (this.unread ? 1231 : 1237);
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
