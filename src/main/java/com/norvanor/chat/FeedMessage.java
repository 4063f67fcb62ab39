/*
 * Holds one feed update as a mutable record keyed by id. It covers who posted it, its text and
 * kind, its send and upload state, its media path and description, its likes and, for protection
 * updates, the reported state. fromJson applies partial json updates and turns names into the
 * nested enums through their parse methods. copy snapshots every field. equals compares all
 * thirteen fields, while hashCode mixes only five of them, which keeps equal messages hashing
 * equal.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An update of a contact in the feed (status, picture, ...), keyed by id.
 */
public class FeedMessage implements Entity {
    public String id = "";
    public String userUri = "";
    public String text = "";
    public long timestamp = 0L;
    public TriState exists = TriState.MAYBE;
    public ContentType contentType = ContentType.Unspecified;
    public RecentUpdateStatus status = RecentUpdateStatus.Unspecified;
    public TriState uploaded = TriState.MAYBE;
    public String path = "";
    public String description = "";
    /** For a Protected update, the protection change it reports; null otherwise. */
    public ProtectionUpdate.ProtectedState protectedState;
    /** How many likes the update has. */
    public long likeCount = 0L;
    /** Whether the local user liked the update, from the "liked" key. */
    public boolean liked = false;

    /**
     * The kind of update, from the "type" key; an unknown name is Unspecified.
     */
    public enum ContentType {
        Avatar, DisplayName, NewContact, NowPlayingMessage, PersonalMessage, Protected, SharedPhoto, Unspecified;

        /**
         * Searches the constants for an exact, case-sensitive name match. "Avatar" gives Avatar,
         * while "avatar" or null gives Unspecified.
         */
        static ContentType parse(String name) {
            for (ContentType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return Unspecified;
        }
    }

    /**
     * Where an own update stands on its way out, from the "status" key.
     */
    public enum RecentUpdateStatus {
        Pending, Sent, Unspecified;

        /**
         * Uses the same exact-name match. "Sent" gives Sent, and any name that matches no constant
         * gives Unspecified.
         */
        static RecentUpdateStatus parse(String name) {
            for (RecentUpdateStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return Unspecified;
        }
    }

    public FeedMessage() {
    }

    /**
     * Copy constructor used by copy(). It copies all thirteen fields, including protectedState and
     * the like counters.
     */
    private FeedMessage(FeedMessage other) {
        this.id = other.id;
        this.userUri = other.userUri;
        this.text = other.text;
        this.timestamp = other.timestamp;
        this.exists = other.exists;
        this.contentType = other.contentType;
        this.status = other.status;
        this.uploaded = other.uploaded;
        this.path = other.path;
        this.description = other.description;
        this.protectedState = other.protectedState;
        this.likeCount = other.likeCount;
        this.liked = other.liked;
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
        this.id = json.optString("id", this.id);
        this.userUri = json.optString("userUri", this.userUri);
        this.text = json.optString("text", this.text);
        // timestamp may arrive as a number or as numeric text. optString gives its text,
        // Double.parseDouble reads it and the cast drops the fraction, so "12.7" gives 12. An
        // empty value gives 0, and text that isn't a number throws NumberFormatException out of
        // fromJson.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // type is read only when the key is present. An unknown name then replaces the stored kind
        // with Unspecified rather than keeping the old one.
        if (json.has("type")) {
            this.contentType = ContentType.parse(json.optString("type"));
        }
        if (json.has("status")) {
            this.status = RecentUpdateStatus.parse(json.optString("status"));
        }
        // A true value gives YES, and any other value, including one that isn't a boolean, gives
        // NO. Without the key, uploaded keeps its value, which starts as MAYBE.
        if (json.has("uploaded")) {
            this.uploaded = json.optBoolean("uploaded") ? TriState.YES : TriState.NO;
        }
        this.path = json.optString("path", this.path);
        this.description = json.optString("description", this.description);
        // likeCount and liked keep their current values when their keys are missing.
        this.likeCount = json.optLong("likeCount", this.likeCount);
        this.liked = json.optBoolean("liked", this.liked);
        // Compares the "protectedState" text with each constant name. A missing key or a name that
        // matches no constant leaves the field as it was, so a null value stays null.
        for (ProtectionUpdate.ProtectedState state : ProtectionUpdate.ProtectedState.values()) {
            if (state.name().equals(json.optString("protectedState"))) {
                this.protectedState = state;
            }
        }

    }

    @Override
    public Entity copy() {
        return new FeedMessage(this);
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
        FeedMessage other = (FeedMessage) obj;
        return this.id.equals(other.id)
                && this.userUri.equals(other.userUri)
                && this.text.equals(other.text)
                && this.timestamp == other.timestamp
                && this.liked == other.liked
                && this.exists == other.exists
                && this.contentType == other.contentType
                && this.status == other.status
                && this.uploaded == other.uploaded
                && this.path.equals(other.path)
                && this.description.equals(other.description)
                && this.protectedState == other.protectedState
                && this.likeCount == other.likeCount;
    }

    /**
     * Only id, userUri, text, timestamp and exists are hashed. equals also compares each of these,
     * so equal messages always share a hash.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.userUri.hashCode();
        result = result * 31 + this.text.hashCode();
        // Folds the 64-bit timestamp into 32 bits by xoring its halves, the same way Long.hashCode
        // does.
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
