/*
 * Holds an outgoing post's channel, content, image data, crop rectangle, failure reason and
 * sending flag as a mutable entity keyed by messageId. fromJson merges present keys into the
 * fields: it reads the id from "id", maps failureReason labels through a lazily built lookup
 * table, and passes cropRect to JsonUtils.mergeJson together with the current object. Two
 * TriStates are kept: trustLevel, set through setExists and part of equality, and sending, set
 * from JSON and left out of hashCode and equals.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;
import java.util.Hashtable;
import org.json.JSONObject;

public class PendingPost implements Entity {
    public String channelUri = "";
    public String content = "";
    public JSONObject cropRect = new JSONObject();
    public String externalId = "";
    public FailureReason failureReason = FailureReason.Unspecified;
    public String messageId = "";
    public String imageHash = "";
    public String imagePath = "";
    public long timestamp = 0;
    public String title = "";
    public TriState trustLevel = TriState.MAYBE;
    /**
     * Stays MAYBE until a "sending" key is seen; after that it is only YES or NO.
     */
    public TriState sending = TriState.MAYBE;

    public PendingPost() {
    }

    private PendingPost(PendingPost entity) {
        this.channelUri = entity.channelUri;
        this.content = entity.content;
        // Assigns the same JSONObject, so a copy and its source share one cropRect and a change
        // made through either shows in both; every other field holds a String, enum, long or
        // TriState.
        this.cropRect = entity.cropRect;
        this.externalId = entity.externalId;
        this.failureReason = entity.failureReason;
        this.messageId = entity.messageId;
        this.imageHash = entity.imageHash;
        this.imagePath = entity.imagePath;
        this.timestamp = entity.timestamp;
        this.title = entity.title;
        this.trustLevel = entity.trustLevel;
        this.sending = entity.sending;
    }

    @Override
    public final String getId() {
        return this.messageId;
    }

    @Override
    public final void fromJson(JSONObject json) {
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.content = json.optString("content", this.content);
        // optJSONObject returns null when the key is missing or its value is not an object. That
        // result and the current cropRect both go to JsonUtils.mergeJson, whose return value
        // replaces the field.
        this.cropRect = JsonUtils.mergeJson(json.optJSONObject("cropRect"), this.cropRect);
        this.externalId = json.optString("externalId", this.externalId);
        // A missing key reuses the current label, and an unknown label gives Unspecified.
        this.failureReason = FailureReason.fromString(json.optString("failureReason", this.failureReason.toString()));
        // The message id comes from the JSON key "id".
        this.messageId = json.optString("id", this.messageId);
        this.imageHash = json.optString("imageHash", this.imageHash);
        this.imagePath = json.optString("imagePath", this.imagePath);
        // Parsed from text: "" gives 0, a whole-number value is parsed, and other text throws
        // NumberFormatException.
        if (json.has("timestamp")) {
            String timestampString = json.optString("timestamp", "");
            this.timestamp = timestampString.isEmpty() ? 0 : Long.parseLong(timestampString);
        }
        this.title = json.optString("title", this.title);
        if (json.has("sending")) {
            // optBoolean without a default returns false for a value it cannot read as a boolean,
            // so a present but non-boolean "sending" becomes NO.
            this.sending = json.optBoolean("sending") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public final Entity copy() {
        return new PendingPost(this);
    }

    @Override
    public final void setExists(TriState trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    public final TriState getExists() {
        return this.trustLevel;
    }

    @Override
    public int hashCode() {
        int i = 0;
        int hashCode = ((this.channelUri == null ? 0 : this.channelUri.hashCode()) + 31) * 31;
        hashCode = ((this.content == null ? 0 : this.content.hashCode()) + hashCode) * 31;
        // cropRect goes through JsonUtils.jsonHashCode here and JsonUtils.jsonEquals in equals, so
        // both methods handle it with the same pair of helpers rather than with JSONObject's own
        // methods.
        hashCode = ((this.cropRect == null ? 0 : JsonUtils.jsonHashCode(this.cropRect)) + hashCode) * 31;
        hashCode = ((this.externalId == null ? 0 : this.externalId.hashCode()) + hashCode) * 31;
        hashCode = ((this.failureReason == null ? 0 : this.failureReason.hashCode()) + hashCode) * 31;
        hashCode = ((this.messageId == null ? 0 : this.messageId.hashCode()) + hashCode) * 31;
        hashCode = ((this.imageHash == null ? 0 : this.imageHash.hashCode()) + hashCode) * 31;
        // Folds imagePath, then timestamp narrowed to int, before the next multiply by 31; sending
        // is never part of the hash.
        hashCode = (((this.imagePath == null ? 0 : this.imagePath.hashCode()) + hashCode) * 31 + ((int) this.timestamp)) * 31;
        hashCode = ((this.title == null ? 0 : this.title.hashCode()) + hashCode) * 31;
        if (this.trustLevel != null) {
            i = this.trustLevel.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares every field except sending, ending with trustLevel, so two posts that differ
        // only in sending are equal.
        PendingPost other = (PendingPost) obj;
        if (this.channelUri == null) {
            if (other.channelUri != null) {
                return false;
            }
        } else if (!this.channelUri.equals(other.channelUri)) {
            return false;
        }
        if (this.content == null) {
            if (other.content != null) {
                return false;
            }
        } else if (!this.content.equals(other.content)) {
            return false;
        }
        if (this.cropRect == null) {
            if (other.cropRect != null) {
                return false;
            }
        } else if (!JsonUtils.jsonEquals(this.cropRect, other.cropRect)) {
            return false;
        }
        if (this.externalId == null) {
            if (other.externalId != null) {
                return false;
            }
        } else if (!this.externalId.equals(other.externalId)) {
            return false;
        }
        if (this.failureReason == null) {
            if (other.failureReason != null) {
                return false;
            }
        } else if (!this.failureReason.equals(other.failureReason)) {
            return false;
        }
        if (this.messageId == null) {
            if (other.messageId != null) {
                return false;
            }
        } else if (!this.messageId.equals(other.messageId)) {
            return false;
        }
        if (this.imageHash == null) {
            if (other.imageHash != null) {
                return false;
            }
        } else if (!this.imageHash.equals(other.imageHash)) {
            return false;
        }
        if (this.imagePath == null) {
            if (other.imagePath != null) {
                return false;
            }
        } else if (!this.imagePath.equals(other.imagePath)) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!this.title.equals(other.title)) {
            return false;
        }
        return this.trustLevel.equals(other.trustLevel);
    }

    /**
     * Lookup uses a map from label to constant instead of comparing labels one by one.
     */
    public enum FailureReason {
        NetworkFailure("NetworkFailure"),
        ContentTooLarge("ContentTooLarge"),
        ImageTooLarge("ImageTooLarge"),
        UnknownChannelId("UnknownChannelId"),
        ImageInvalidPath("ImageInvalidPath"),
        AuthorizationFailure("AuthorizationFailure"),
        Timeout("Timeout"),
        Unspecified("");
        
        // Built lazily on the first lookup
        private static Hashtable<String, FailureReason> _loader;
        private final String _label;

        public static FailureReason fromString(String str) {
            // The first call fills the table from values(), including Unspecified under "", and
            // then stores it; later calls reuse the stored table.
            if (_loader == null) {
                Hashtable<String, FailureReason> jsonIdMap = new Hashtable<>();
                for (FailureReason value : values()) {
                    jsonIdMap.put(value._label, value);
                }
                _loader = jsonIdMap;
            }
            // A null label skips the lookup because Hashtable rejects null keys. A null label, or
            // any label not in the table, yields Unspecified: "Timeout" gives Timeout, while
            // "timeout" gives Unspecified.
            FailureReason jsonId = str != null ? _loader.get(str) : null;
            if (jsonId == null) {
                return Unspecified;
            }
            return jsonId;
        }

        private FailureReason(String str) {
            this._label = str;
        }

        @Override
        public final String toString() {
            return this._label;
        }
    }
}
