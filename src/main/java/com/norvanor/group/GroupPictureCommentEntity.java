/*
 * Keeps one comment on a group picture as a mutable record that JSON updates fill in field by
 * field. fromJson merges each partial update into the current values, and copy takes a snapshot of
 * them. equals and hashCode work by value, so a snapshot stops equalling the entity once a later
 * update changes any field.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A comment on a group picture, keyed by messageId.
 */
public class GroupPictureCommentEntity implements Entity {
    public String messageId = "";
    public String pictureUri = "";
    public String groupUri = "";
    public String message = "";
    public String senderUri = "";
    public long timestamp = 0L;
    /** The comment tags the picture as the sender's favourite (a like). */
    public boolean likedByMe = false;
    public TriState exists = TriState.MAYBE;

    public GroupPictureCommentEntity() {
    }

    /**
     * Copies field by field. The fields hold strings, a long, a boolean and the exists value, so
     * reassigning a field on either entity later leaves the other unchanged.
     */
    private GroupPictureCommentEntity(GroupPictureCommentEntity other) {
        this.messageId = other.messageId;
        this.pictureUri = other.pictureUri;
        this.groupUri = other.groupUri;
        this.message = other.message;
        this.senderUri = other.senderUri;
        this.timestamp = other.timestamp;
        this.likedByMe = other.likedByMe;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // Until fromJson supplies messageId, the id is empty, so every entity not yet filled
        // shares the same id.
        return this.messageId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.messageId = json.optString("messageId", this.messageId);
        this.pictureUri = json.optString("pictureUri", this.pictureUri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.message = json.optString("message", this.message);
        this.senderUri = json.optString("senderUri", this.senderUri);
        // The timestamp goes through text: a JSON number 1700 reads as "1700", and a fraction is
        // cut off, so "1700.9" gives 1700. Empty text gives 0. Other non-numeric text throws
        // NumberFormatException after the string fields above are already set and before
        // isFavourite is read.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.likedByMe = json.optBoolean("isFavourite", this.likedByMe);
    }

    @Override
    public Entity copy() {
        return new GroupPictureCommentEntity(this);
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
        GroupPictureCommentEntity other = (GroupPictureCommentEntity) obj;
        // Each string field on this side is dereferenced, so all must stay non-null; the initial
        // values and the optString fallbacks keep them so.
        return this.messageId.equals(other.messageId)
                && this.pictureUri.equals(other.pictureUri)
                && this.groupUri.equals(other.groupUri)
                && this.message.equals(other.message)
                && this.senderUri.equals(other.senderUri)
                && this.timestamp == other.timestamp
                && this.likedByMe == other.likedByMe
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // likedByMe is left out, yet equal entities still hash alike because equals checks every
        // field used here. exists must be non-null or hashCode throws.
        result = result * 31 + this.messageId.hashCode();
        result = result * 31 + this.pictureUri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.message.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
