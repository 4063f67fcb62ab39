/*
 * Models one conversation as a large flat record: participants and member ids, message counters,
 * last message, channel and conference flags, mute and draft data, and several three-valued
 * states. fromJson merges one JSON object into the fields and leaves each field alone when its key
 * is absent. copy duplicates every field, giving the two string lists fresh ArrayLists but sharing
 * the data, payload and draft objects. equals compares every field, and hashCode mixes the same
 * fields in the same order.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chat of the user with one or more others, keyed by conversationUri.
 */
public class ChatConversation implements Entity {
    public String conversationUri = "";
    /**
     * Kept in array order. fromJson adds one text entry per array element, so the list always has
     * the same length as the array it came from.
     */
    public List<String> participants = new ArrayList<>();
    public String subject = "";
    public String ownerUri = "";
    public long numMessages = 0L;
    public long numUnreadMessages = 0L;
    public String lastMessage = "";
    public long timestamp = 0L;
    public boolean isPrivate = false;
    public boolean isConference = false;
    /**
     * Like visible, status and confirmation, this starts as MAYBE and becomes YES or NO only when
     * fromJson sees its key.
     */
    public TriState active = TriState.MAYBE;
    public long lastMessageId = 0L;
    public boolean isGroup = false;
    public List<String> memberIds = new ArrayList<>();
    /**
     * data, payload and draft change only when their key holds a JSON object; any other value
     * keeps the previous object.
     */
    public JSONObject data = new JSONObject();
    public TriState visible = TriState.MAYBE;
    public boolean isActive = false;
    public boolean isChannel = false;
    public String channelUri = "";
    public boolean isNew = false;
    public long pendingCount = 0L;
    public String initiatorUri = "";
    /**
     * Read from the "status" key as a boolean and stored as YES or NO, not as text.
     */
    public TriState status = TriState.MAYBE;
    public JSONObject payload = new JSONObject();
    public boolean channel = false;
    public boolean channelOwner = false;
    public boolean enabled = false;
    public boolean prot = false;
    public boolean isBlocked = false;
    public boolean isArchived = false;
    public JSONObject draft = new JSONObject();
    public boolean isOutgoing = false;
    public boolean showsChannelName = false;
    public boolean hideStatus = false;
    public String contactUri = "";
    public long muteExpiry = 0L;
    public boolean isPending = false;
    public boolean conferenceActive = false;
    public boolean conferenceFlagged = false;
    public TriState confirmation = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public ChatConversation() {
    }

    private ChatConversation(ChatConversation other) {
        this.conversationUri = other.conversationUri;
        // Fresh lists, so adding to or removing from the copy's participants or memberIds leaves
        // the source's lists unchanged; the string elements themselves cannot change.
        this.participants = new ArrayList<>(other.participants);
        this.subject = other.subject;
        this.ownerUri = other.ownerUri;
        this.numMessages = other.numMessages;
        this.numUnreadMessages = other.numUnreadMessages;
        this.lastMessage = other.lastMessage;
        this.timestamp = other.timestamp;
        this.isPrivate = other.isPrivate;
        this.isConference = other.isConference;
        this.active = other.active;
        this.lastMessageId = other.lastMessageId;
        this.isGroup = other.isGroup;
        this.memberIds = new ArrayList<>(other.memberIds);
        // data, payload and draft are the same instances as in the source, so edits to their keys
        // show through both conversations.
        this.data = other.data;
        this.visible = other.visible;
        this.isActive = other.isActive;
        this.isChannel = other.isChannel;
        this.channelUri = other.channelUri;
        this.isNew = other.isNew;
        this.pendingCount = other.pendingCount;
        this.initiatorUri = other.initiatorUri;
        this.status = other.status;
        this.payload = other.payload;
        this.channel = other.channel;
        this.channelOwner = other.channelOwner;
        this.enabled = other.enabled;
        this.prot = other.prot;
        this.isBlocked = other.isBlocked;
        this.isArchived = other.isArchived;
        this.draft = other.draft;
        this.isOutgoing = other.isOutgoing;
        this.showsChannelName = other.showsChannelName;
        this.hideStatus = other.hideStatus;
        this.contactUri = other.contactUri;
        this.muteExpiry = other.muteExpiry;
        this.isPending = other.isPending;
        this.conferenceActive = other.conferenceActive;
        this.conferenceFlagged = other.conferenceFlagged;
        this.confirmation = other.confirmation;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // Identity is conversationUri, which keeps its starting value until fromJson reads a
        // "conversationUri" key.
        return this.conversationUri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        JSONArray participantsArray = json.optJSONArray("participants");
        // A missing key or a non-array value keeps the old participants. An array replaces them,
        // turning each element into text, so ["u1", 5] gives "u1" and "5".
        if (participantsArray != null) {
            this.participants = new ArrayList<>();
            for (int i = 0; i < participantsArray.length(); i++) {
                this.participants.add(participantsArray.optString(i));
            }
        }
        this.subject = json.optString("subject", this.subject);
        this.ownerUri = json.optString("ownerUri", this.ownerUri);
        // numMessages, numUnreadMessages and timestamp go through text and Double.parseDouble, so
        // 3, "3" and 3.7 all load, the last as 3. An empty value gives 0. Text that is not a
        // number throws NumberFormatException, leaving the fields set so far updated and the later
        // ones untouched.
        if (json.has("numMessages")) {
            String raw = json.optString("numMessages", "");
            this.numMessages = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        if (json.has("numUnreadMessages")) {
            String raw = json.optString("numUnreadMessages", "");
            this.numUnreadMessages = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.lastMessage = json.optString("lastMessage", this.lastMessage);
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.isPrivate = json.optBoolean("isPrivate", this.isPrivate);
        this.isConference = json.optBoolean("isConference", this.isConference);
        // A present key gives YES for true and NO for false or any non-boolean value; an absent
        // key keeps the current state. visible, status and confirmation follow the same rule.
        if (json.has("active")) {
            this.active = json.optBoolean("active") ? TriState.YES : TriState.NO;
        }
        // Unlike numMessages, this is read with optLong, which keeps the old value when the key
        // holds something it cannot read as a number instead of throwing.
        this.lastMessageId = json.optLong("lastMessageId", this.lastMessageId);
        this.isGroup = json.optBoolean("isGroup", this.isGroup);
        // Same handling as participants: only an array replaces the list, and every element is
        // kept as text.
        JSONArray memberIdsArray = json.optJSONArray("memberIds");
        if (memberIdsArray != null) {
            this.memberIds = new ArrayList<>();
            for (int i = 0; i < memberIdsArray.length(); i++) {
                this.memberIds.add(memberIdsArray.optString(i));
            }
        }
        if (json.optJSONObject("data") != null) {
            this.data = json.optJSONObject("data");
        }
        if (json.has("visible")) {
            this.visible = json.optBoolean("visible") ? TriState.YES : TriState.NO;
        }
        this.isActive = json.optBoolean("isActive", this.isActive);
        this.isChannel = json.optBoolean("isChannel", this.isChannel);
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.isNew = json.optBoolean("isNew", this.isNew);
        this.pendingCount = json.optLong("pendingCount", this.pendingCount);
        this.initiatorUri = json.optString("initiatorUri", this.initiatorUri);
        if (json.has("status")) {
            this.status = json.optBoolean("status") ? TriState.YES : TriState.NO;
        }
        if (json.optJSONObject("payload") != null) {
            this.payload = json.optJSONObject("payload");
        }
        // "channel" and "isChannel" are separate keys feeding separate fields; fromJson never
        // derives one from the other.
        this.channel = json.optBoolean("channel", this.channel);
        this.channelOwner = json.optBoolean("channelOwner", this.channelOwner);
        this.enabled = json.optBoolean("enabled", this.enabled);
        this.prot = json.optBoolean("prot", this.prot);
        this.isBlocked = json.optBoolean("isBlocked", this.isBlocked);
        this.isArchived = json.optBoolean("isArchived", this.isArchived);
        if (json.optJSONObject("draft") != null) {
            this.draft = json.optJSONObject("draft");
        }
        this.isOutgoing = json.optBoolean("isOutgoing", this.isOutgoing);
        this.showsChannelName = json.optBoolean("showsChannelName", this.showsChannelName);
        this.hideStatus = json.optBoolean("hideStatus", this.hideStatus);
        this.contactUri = json.optString("contactUri", this.contactUri);
        this.muteExpiry = json.optLong("muteExpiry", this.muteExpiry);
        this.isPending = json.optBoolean("isPending", this.isPending);
        this.conferenceActive = json.optBoolean("conferenceActive", this.conferenceActive);
        this.conferenceFlagged = json.optBoolean("conferenceFlagged", this.conferenceFlagged);
        if (json.has("confirmation")) {
            this.confirmation = json.optBoolean("confirmation") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new ChatConversation(this);
    }

    @Override
    public void setExists(TriState exists) {
        // fromJson never touches exists; apart from the copy constructor, it changes only here.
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
        ChatConversation other = (ChatConversation) obj;
        // The string lists compare in order with List.equals, so the same members in a different
        // order make two conversations unequal. data, payload and draft compare by their
        // serialized JSON text.
        return this.conversationUri.equals(other.conversationUri)
                && this.participants.equals(other.participants)
                && this.subject.equals(other.subject)
                && this.ownerUri.equals(other.ownerUri)
                && this.numMessages == other.numMessages
                && this.numUnreadMessages == other.numUnreadMessages
                && this.lastMessage.equals(other.lastMessage)
                && this.timestamp == other.timestamp
                && this.isPrivate == other.isPrivate
                && this.isConference == other.isConference
                && this.active == other.active
                && this.lastMessageId == other.lastMessageId
                && this.isGroup == other.isGroup
                && this.memberIds.equals(other.memberIds)
                && this.data.toString().equals(other.data.toString())
                && this.visible == other.visible
                && this.isActive == other.isActive
                && this.isChannel == other.isChannel
                && this.channelUri.equals(other.channelUri)
                && this.isNew == other.isNew
                && this.pendingCount == other.pendingCount
                && this.initiatorUri.equals(other.initiatorUri)
                && this.status == other.status
                && this.payload.toString().equals(other.payload.toString())
                && this.channel == other.channel
                && this.channelOwner == other.channelOwner
                && this.enabled == other.enabled
                && this.prot == other.prot
                && this.isBlocked == other.isBlocked
                && this.isArchived == other.isArchived
                && this.draft.toString().equals(other.draft.toString())
                && this.isOutgoing == other.isOutgoing
                && this.showsChannelName == other.showsChannelName
                && this.hideStatus == other.hideStatus
                && this.contactUri.equals(other.contactUri)
                && this.muteExpiry == other.muteExpiry
                && this.isPending == other.isPending
                && this.conferenceActive == other.conferenceActive
                && this.conferenceFlagged == other.conferenceFlagged
                && this.confirmation == other.confirmation
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.conversationUri.hashCode();
        // List.hashCode depends on element order, matching the order-sensitive list comparison in
        // equals.
        result = result * 31 + this.participants.hashCode();
        result = result * 31 + this.subject.hashCode();
        result = result * 31 + this.ownerUri.hashCode();
        // Long fold as in Long.hashCode: numMessages 2^32+5 contributes (2^32+5) ^ 1 = 2^32+4, and
        // the int cast keeps 4.
        result = result * 31 + (int) (this.numMessages ^ (this.numMessages >>> 32));
        result = result * 31 + (int) (this.numUnreadMessages ^ (this.numUnreadMessages >>> 32));
        result = result * 31 + this.lastMessage.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = result * 31 + (this.isPrivate ? 1231 : 1237);
        result = result * 31 + (this.isConference ? 1231 : 1237);
        result = result * 31 + this.active.hashCode();
        result = result * 31 + (int) (this.lastMessageId ^ (this.lastMessageId >>> 32));
        result = result * 31 + (this.isGroup ? 1231 : 1237);
        result = result * 31 + this.memberIds.hashCode();
        // Hashes the JSON text, the same text equals compares, so two conversations whose data
        // prints the same hash alike.
        result = result * 31 + this.data.toString().hashCode();
        result = result * 31 + this.visible.hashCode();
        result = result * 31 + (this.isActive ? 1231 : 1237);
        result = result * 31 + (this.isChannel ? 1231 : 1237);
        result = result * 31 + this.channelUri.hashCode();
        result = result * 31 + (this.isNew ? 1231 : 1237);
        result = result * 31 + (int) (this.pendingCount ^ (this.pendingCount >>> 32));
        result = result * 31 + this.initiatorUri.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.payload.toString().hashCode();
        result = result * 31 + (this.channel ? 1231 : 1237);
        result = result * 31 + (this.channelOwner ? 1231 : 1237);
        result = result * 31 + (this.enabled ? 1231 : 1237);
        result = result * 31 + (this.prot ? 1231 : 1237);
        result = result * 31 + (this.isBlocked ? 1231 : 1237);
        result = result * 31 + (this.isArchived ? 1231 : 1237);
        result = result * 31 + this.draft.toString().hashCode();
        result = result * 31 + (this.isOutgoing ? 1231 : 1237);
        result = result * 31 + (this.showsChannelName ? 1231 : 1237);
        result = result * 31 + (this.hideStatus ? 1231 : 1237);
        result = result * 31 + this.contactUri.hashCode();
        result = result * 31 + (int) (this.muteExpiry ^ (this.muteExpiry >>> 32));
        result = result * 31 + (this.isPending ? 1231 : 1237);
        result = result * 31 + (this.conferenceActive ? 1231 : 1237);
        result = result * 31 + (this.conferenceFlagged ? 1231 : 1237);
        result = result * 31 + this.confirmation.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
