/*
 * Keeps one picture shared in a group as a mutable record built up from partial JSON updates.
 * fromJson merges each update into the current values, copy takes a snapshot, and exists carries
 * the existence state passed through setExists and getExists. equals compares every field, while
 * hashCode uses only some of them.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A picture shared in a group, keyed by uri.
 */
public class GroupPictureEntity implements Entity {
    public String uri = "";
    public String groupUri = "";
    public String picturePath = "";
    /** A small copy of the picture for grids; "" until the core has made it. */
    public String thumbnailPath = "";
    public String alternateText = "";
    public String senderUri = "";
    public long timestamp = 0L;
    /** The user has tagged the picture as a favourite (liked it). */
    public boolean liked = false;
    /** The picture is new to the user (its splat is set until GroupClearSplatPicture). */
    public boolean splat = false;
    /** The picture has comments the user has not seen (until GroupClearSplatPictureComments). */
    public boolean commentsSplat = false;
    /** When the picture was last commented on or liked; 0 when never. */
    public long lastActivityTime = 0L;
    public TriState exists = TriState.MAYBE;

    public GroupPictureEntity() {
    }

    /**
     * Copies field by field. All fields are strings, longs, booleans or the exists value, so
     * reassigning a field on one entity afterwards does not change the other.
     */
    private GroupPictureEntity(GroupPictureEntity other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.picturePath = other.picturePath;
        this.thumbnailPath = other.thumbnailPath;
        this.alternateText = other.alternateText;
        this.senderUri = other.senderUri;
        this.timestamp = other.timestamp;
        this.liked = other.liked;
        this.splat = other.splat;
        this.commentsSplat = other.commentsSplat;
        this.lastActivityTime = other.lastActivityTime;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // uri starts empty, so entities not yet filled by fromJson share the same id.
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.uri = json.optString("uri", this.uri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.picturePath = json.optString("picturePath", this.picturePath);
        this.thumbnailPath = json.optString("thumbnailPath", this.thumbnailPath);
        this.alternateText = json.optString("alternateText", this.alternateText);
        this.senderUri = json.optString("senderUri", this.senderUri);
        // A JSON number such as 1700 reaches the parser as the text "1700". A fractional value is
        // truncated, so 1700.9 gives 1700, and empty text gives 0. Non-numeric text throws
        // NumberFormatException after the fields above have changed and before the flags below are
        // read.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // The wire key isFavourite fills liked. Like splat and commentsSplat below, a present
        // value replaces the flag in either direction, so an update can clear it as well as set
        // it.
        this.liked = json.optBoolean("isFavourite", this.liked);
        this.splat = json.optBoolean("splat", this.splat);
        this.commentsSplat = json.optBoolean("commentsSplat", this.commentsSplat);
        // optLong reads a number or numeric text, so 42 or "42" gives 42. A value that cannot be
        // read as a number keeps the current time.
        this.lastActivityTime = json.optLong("lastActivityTime", this.lastActivityTime);
    }

    @Override
    public Entity copy() {
        return new GroupPictureEntity(this);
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
        GroupPictureEntity other = (GroupPictureEntity) obj;
        // Every string field on this side is dereferenced and must be non-null; the initial values
        // and the optString fallbacks keep them so.
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.picturePath.equals(other.picturePath)
                && this.thumbnailPath.equals(other.thumbnailPath)
                && this.alternateText.equals(other.alternateText)
                && this.senderUri.equals(other.senderUri)
                && this.timestamp == other.timestamp
                && this.liked == other.liked
                && this.splat == other.splat
                && this.commentsSplat == other.commentsSplat
                && this.lastActivityTime == other.lastActivityTime
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // thumbnailPath, liked, splat, commentsSplat and lastActivityTime are left out, so
        // toggling splat changes equality but not the hash; equal entities still hash alike.
        // exists must be non-null or hashCode throws.
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.picturePath.hashCode();
        result = result * 31 + this.alternateText.hashCode();
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
