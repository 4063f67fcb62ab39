package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A picture sent or received in a chat, keyed by id.
 */
public class PictureTransfer implements Entity {
    public String id = "";
    public String path = "";
    public String conversationUri = "";
    public String mimeType = "";
    public boolean incoming = false;
    public String abortReason = "";
    public String description = "";
    public PictureTransferState state = PictureTransferState.Unspecified;
    public boolean upgraded = false;
    public TriState exists = TriState.MAYBE;

    public PictureTransfer() {
    }

    private PictureTransfer(PictureTransfer other) {
        this.id = other.id;
        this.path = other.path;
        this.conversationUri = other.conversationUri;
        this.mimeType = other.mimeType;
        this.incoming = other.incoming;
        this.abortReason = other.abortReason;
        this.description = other.description;
        this.state = other.state;
        this.upgraded = other.upgraded;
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
        this.id = json.optString("id", this.id);
        this.path = json.optString("path", this.path);
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        this.mimeType = json.optString("mimeType", this.mimeType);
        this.incoming = json.optBoolean("incoming", this.incoming);
        this.abortReason = json.optString("abortReason", this.abortReason);
        this.description = json.optString("description", this.description);
        if (json.has("state")) {
            this.state = PictureTransferState.fromString(json.optString("state"));
        }
        this.upgraded = json.optBoolean("upgraded", this.upgraded);
    }

    @Override
    public Entity copy() {
        return new PictureTransfer(this);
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
        PictureTransfer other = (PictureTransfer) obj;
        return this.id.equals(other.id)
                && this.path.equals(other.path)
                && this.conversationUri.equals(other.conversationUri)
                && this.mimeType.equals(other.mimeType)
                && this.incoming == other.incoming
                && this.abortReason.equals(other.abortReason)
                && this.description.equals(other.description)
                && this.state == other.state
                && this.upgraded == other.upgraded
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.path.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        result = result * 31 + this.mimeType.hashCode();
        result = result * 31 + (this.incoming ? 1 : 0);
        result = result * 31 + this.abortReason.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + this.state.hashCode();
        result = result * 31 + (this.upgraded ? 1 : 0);
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    public enum PictureTransferState {
        RequestSend("RequestSend"),
        RequestHigherQuality("RequestHigherQuality"),
        Progressing("Progressing"),
        Idle("Idle"),
        Unspecified("");

        private final String label;

        private PictureTransferState(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        public static PictureTransferState fromString(String value) {
            for (PictureTransferState state : values()) {
                if (state.label.equals(value)) {
                    return state;
                }
            }
            return Unspecified;
        }
    }
}
