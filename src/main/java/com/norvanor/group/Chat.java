package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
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
    public long leftTime = 0L;
    public boolean groupDefault = false;
    public String groupId = "";
    public boolean hasSettings = false;
    public boolean hidden = false;
    public boolean isPrimary = false;
    public String lastMessageId = "";
    public long lastMessageTime = 0L;
    public long lastReadTime = 0L;
    public long memberCount = 0L;
    public String senderName = "";
    public long sortTimestamp = 0L;
    public boolean starred = false;
    public TriState status = TriState.MAYBE;
    public long timestamp = 0L;
    public boolean unread = false;
    public boolean useGroupName = false;
    public TriState splatted = TriState.MAYBE;
    public String subject = "";
    public String latestMessage = "";
    public TriState exists = TriState.MAYBE;
    public List<String> memberUris = new ArrayList<>();

    public Chat() {
    }

    private Chat(Chat other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.name = other.name;
        this.numMessages = other.numMessages;
        this.unreadMessageCount = other.unreadMessageCount;
        this.leftTime = other.leftTime;
        this.groupDefault = other.groupDefault;
        this.groupId = other.groupId;
        this.hasSettings = other.hasSettings;
        this.hidden = other.hidden;
        this.isPrimary = other.isPrimary;
        this.lastMessageId = other.lastMessageId;
        this.lastMessageTime = other.lastMessageTime;
        this.lastReadTime = other.lastReadTime;
        this.memberCount = other.memberCount;
        this.senderName = other.senderName;
        this.sortTimestamp = other.sortTimestamp;
        this.starred = other.starred;
        this.status = other.status;
        this.timestamp = other.timestamp;
        this.unread = other.unread;
        this.useGroupName = other.useGroupName;
        this.splatted = other.splatted;
        this.subject = other.subject;
        this.latestMessage = other.latestMessage;
        this.exists = other.exists;
        this.memberUris = new ArrayList<>(other.memberUris);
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
        this.leftTime = json.optLong("leftTime", this.leftTime);
        this.groupDefault = json.optBoolean("groupDefault", this.groupDefault);
        this.groupId = json.optString("groupId", this.groupId);
        this.hasSettings = json.optBoolean("hasSettings", this.hasSettings);
        this.hidden = json.optBoolean("hidden", this.hidden);
        this.isPrimary = json.optBoolean("isPrimary", this.isPrimary);
        this.lastMessageId = json.optString("lastMessageId", this.lastMessageId);
        this.lastMessageTime = json.optLong("lastMessageTime", this.lastMessageTime);
        this.lastReadTime = json.optLong("lastReadTime", this.lastReadTime);
        this.memberCount = json.optLong("memberCount", this.memberCount);
        this.senderName = json.optString("senderName", this.senderName);
        this.sortTimestamp = json.optLong("sortTimestamp", this.sortTimestamp);
        this.starred = json.optBoolean("starred", this.starred);
        if (json.has("status")) {
            this.status = json.optBoolean("status") ? TriState.YES : TriState.NO;
        }
        this.timestamp = json.optLong("timestamp", this.timestamp);
        this.unread = json.optBoolean("unread", this.unread);
        this.useGroupName = json.optBoolean("useGroupName", this.useGroupName);
        if (json.has("splatted")) {
            this.splatted = json.optBoolean("splatted") ? TriState.YES : TriState.NO;
        }
        this.subject = json.optString("subject", this.subject);
        this.latestMessage = json.optString("latestMessage", this.latestMessage);
        JSONArray memberUrisArray = json.optJSONArray("memberUris");
        if (memberUrisArray != null) {
            this.memberUris = new ArrayList<>();
            for (int i = 0; i < memberUrisArray.length(); i++) {
                this.memberUris.add(memberUrisArray.optString(i));
            }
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
                && this.leftTime == other.leftTime
                && this.groupDefault == other.groupDefault
                && this.groupId.equals(other.groupId)
                && this.hasSettings == other.hasSettings
                && this.hidden == other.hidden
                && this.isPrimary == other.isPrimary
                && this.lastMessageId.equals(other.lastMessageId)
                && this.lastMessageTime == other.lastMessageTime
                && this.lastReadTime == other.lastReadTime
                && this.memberCount == other.memberCount
                && this.senderName.equals(other.senderName)
                && this.sortTimestamp == other.sortTimestamp
                && this.starred == other.starred
                && this.status == other.status
                && this.timestamp == other.timestamp
                && this.unread == other.unread
                && this.useGroupName == other.useGroupName
                && this.splatted == other.splatted
                && this.subject.equals(other.subject)
                && this.latestMessage.equals(other.latestMessage)
                && this.exists == other.exists
                && this.memberUris.equals(other.memberUris);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (int) (this.numMessages ^ (this.numMessages >>> 32));
        result = result * 31 + (int) (this.unreadMessageCount ^ (this.unreadMessageCount >>> 32));
        result = result * 31 + (int) (this.leftTime ^ (this.leftTime >>> 32));
        result = result * 31 + (this.groupDefault ? 1231 : 1237);
        result = result * 31 + this.groupId.hashCode();
        result = result * 31 + (this.hasSettings ? 1231 : 1237);
        result = result * 31 + (this.hidden ? 1231 : 1237);
        result = result * 31 + (this.isPrimary ? 1231 : 1237);
        result = result * 31 + this.lastMessageId.hashCode();
        result = result * 31 + (int) (this.lastMessageTime ^ (this.lastMessageTime >>> 32));
        result = result * 31 + (int) (this.lastReadTime ^ (this.lastReadTime >>> 32));
        result = result * 31 + (int) (this.memberCount ^ (this.memberCount >>> 32));
        result = result * 31 + this.senderName.hashCode();
        result = result * 31 + (int) (this.sortTimestamp ^ (this.sortTimestamp >>> 32));
        result = result * 31 + (this.starred ? 1231 : 1237);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + (this.unread ? 1231 : 1237);
        result = result * 31 + (this.useGroupName ? 1231 : 1237);
        result = result * 31 + this.splatted.hashCode();
        result = result * 31 + this.subject.hashCode();
        result = result * 31 + this.latestMessage.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + this.memberUris.hashCode();
        return result;
    }
}
