/*
 * Holds one comment on a group list as a mutable Entity. fromJson patches it from JSON, copy
 * duplicates it, and equals and hashCode compare it by value, exists included. getId uses
 * messageId alone and ignores groupListUri, so two comments with the same messageId on different
 * lists get the same key.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A comment on a group list, keyed by messageId.
 */
public class GroupListCommentEntity implements Entity {
    public String messageId = "";
    /**
     * Links the comment to its list, but is not part of the key.
     */
    public String groupListUri = "";
    public String groupUri = "";
    public String message = "";
    public String senderUri = "";
    public long timestamp = 0L;
    public TriState exists = TriState.MAYBE;

    public GroupListCommentEntity() {
    }

    /**
     * Copies every field; reassigning a field on the copy does not affect this comment.
     */
    private GroupListCommentEntity(GroupListCommentEntity other) {
        this.messageId = other.messageId;
        this.groupListUri = other.groupListUri;
        this.groupUri = other.groupUri;
        this.message = other.message;
        this.senderUri = other.senderUri;
        this.timestamp = other.timestamp;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.messageId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.messageId = json.optString("messageId", this.messageId);
        this.groupListUri = json.optString("groupListUri", this.groupListUri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.message = json.optString("message", this.message);
        this.senderUri = json.optString("senderUri", this.senderUri);
        // Read as text and parsed as a double, then truncated: 99.9 gives 99 and "" gives 0.
        // Non-numeric text throws NumberFormatException after the string fields above were already
        // set.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
    }

    @Override
    public Entity copy() {
        return new GroupListCommentEntity(this);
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
     * Field-by-field comparison, including exists, so the same comment with a different exists
     * state is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupListCommentEntity other = (GroupListCommentEntity) obj;
        return this.messageId.equals(other.messageId)
                && this.groupListUri.equals(other.groupListUri)
                && this.groupUri.equals(other.groupUri)
                && this.message.equals(other.message)
                && this.senderUri.equals(other.senderUri)
                && this.timestamp == other.timestamp
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier recipe; every field hashed is also compared in equals.
        int result = 1;
        result = result * 31 + this.messageId.hashCode();
        result = result * 31 + this.groupListUri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.message.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
