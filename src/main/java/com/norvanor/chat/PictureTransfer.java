/*
 * Holds the state of one picture transfer as a flat record of strings, flags, byte counts and
 * status enums, identified by id. fromJson overlays a JSON update onto the current values, so
 * repeated partial updates build up, and copy gives a field-by-field snapshot. equals and hashCode
 * both use every field, in the same order, including exists, which fromJson never reads. The two
 * nested enums turn wire text into states, falling back to Idle or Unspecified for text they do
 * not know.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A picture sent or received in a chat, keyed by id.
 */
public class PictureTransfer implements Entity {
    /**
     * Returned by getId as the key; stays empty until fromJson sees an "id" key.
     */
    public String id = "";
    public String path = "";
    public String conversationUri = "";
    /**
     * The default Idle is also what PictureTransferState.fromString returns for unknown text, so a
     * fresh record and a record updated with unknown text hold the same state.
     */
    public PictureTransferState state = PictureTransferState.Idle;
    public TransferStatus transferStatus = TransferStatus.Unspecified;
    public String mimeType = "";
    public boolean complete = false;
    public String name = "";
    public String suggestedFilename = "";
    public String filePath = "";
    public String caption = "";
    public boolean cancelled = false;
    public long size = 0L;
    public String contentPath = "";
    public String previewPath = "";
    /**
     * Separate from transferStatus: it is filled from the "status" key, though both go through
     * TransferStatus.fromString.
     */
    public TransferStatus status = TransferStatus.Unspecified;
    public TriState highQualityState = TriState.MAYBE;
    public boolean upgraded = false;
    public TriState transferState = TriState.MAYBE;
    public TriState loadState = TriState.MAYBE;
    public boolean hasFileSize = false;
    public long fileSize = 0L;
    public long totalBytes = 0L;
    public long transferredBytes = 0L;
    public String senderUri = "";
    public boolean held = false;
    public boolean pictureReceived = false;
    public long totalSize = 0L;
    public boolean available = false;
    public String description = "";
    public boolean incoming = false;
    public String localPath = "";
    public long progress = 0L;
    public long bytesTransferred = 0L;
    public String thumbnailPath = "";
    public String abortReason = "";
    /**
     * fromJson does not read this field, so it changes only through setExists or direct
     * assignment; it still takes part in equals and hashCode.
     */
    public TriState exists = TriState.MAYBE;

    public PictureTransfer() {
    }

    /**
     * Copies every field, including exists, so the copy equals the original until one of them
     * changes. Every field here is a string, an enum, a TriState or a primitive, so unlike
     * PostAccessState no list or JSON object ends up shared between the two records.
     */
    private PictureTransfer(PictureTransfer other) {
        this.id = other.id;
        this.path = other.path;
        this.conversationUri = other.conversationUri;
        this.state = other.state;
        this.transferStatus = other.transferStatus;
        this.mimeType = other.mimeType;
        this.complete = other.complete;
        this.name = other.name;
        this.suggestedFilename = other.suggestedFilename;
        this.filePath = other.filePath;
        this.caption = other.caption;
        this.cancelled = other.cancelled;
        this.size = other.size;
        this.contentPath = other.contentPath;
        this.previewPath = other.previewPath;
        this.status = other.status;
        this.highQualityState = other.highQualityState;
        this.upgraded = other.upgraded;
        this.transferState = other.transferState;
        this.loadState = other.loadState;
        this.hasFileSize = other.hasFileSize;
        this.fileSize = other.fileSize;
        this.totalBytes = other.totalBytes;
        this.transferredBytes = other.transferredBytes;
        this.senderUri = other.senderUri;
        this.held = other.held;
        this.pictureReceived = other.pictureReceived;
        this.totalSize = other.totalSize;
        this.available = other.available;
        this.description = other.description;
        this.incoming = other.incoming;
        this.localPath = other.localPath;
        this.progress = other.progress;
        this.bytesTransferred = other.bytesTransferred;
        this.thumbnailPath = other.thumbnailPath;
        this.abortReason = other.abortReason;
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
        // optString returns the fallback both when the key is absent and when its value is JSON
        // null, so a null keeps the current id; a numeric id such as 42 is stored as "42".
        this.id = json.optString("id", this.id);
        this.path = json.optString("path", this.path);
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        // The has check matters because fromString has no fallback to the current value. A present
        // key with unknown text such as "paused" resets state to Idle instead of keeping the
        // current state.
        if (json.has("state")) {
            this.state = PictureTransferState.fromString(json.optString("state"));
        }
        // A present key with text that matches no constant name sets transferStatus to
        // Unspecified.
        if (json.has("transferStatus")) {
            this.transferStatus = TransferStatus.fromString(json.optString("transferStatus"));
        }
        this.mimeType = json.optString("mimeType", this.mimeType);
        // When the value is neither a boolean nor "true" or "false" text, optBoolean returns the
        // fallback, so the current flag is kept.
        this.complete = json.optBoolean("complete", this.complete);
        this.name = json.optString("name", this.name);
        this.suggestedFilename = json.optString("suggestedFilename", this.suggestedFilename);
        this.filePath = json.optString("filePath", this.filePath);
        this.caption = json.optString("caption", this.caption);
        this.cancelled = json.optBoolean("cancelled", this.cancelled);
        // A value that org.json cannot read as a number keeps the current size; the same holds for
        // every optLong read below.
        this.size = json.optLong("size", this.size);
        this.contentPath = json.optString("contentPath", this.contentPath);
        this.previewPath = json.optString("previewPath", this.previewPath);
        if (json.has("status")) {
            this.status = TransferStatus.fromString(json.optString("status"));
        }
        if (json.has("highQualityState")) {
            // A present key always maps to YES or NO and never back to MAYBE. optBoolean without a
            // fallback yields false for anything it cannot read as a boolean, so a value such as
            // "yes" becomes NO.
            this.highQualityState = json.optBoolean("highQualityState") ? TriState.YES : TriState.NO;
        }
        this.upgraded = json.optBoolean("upgraded", this.upgraded);
        if (json.has("transferState")) {
            this.transferState = json.optBoolean("transferState") ? TriState.YES : TriState.NO;
        }
        if (json.has("loadState")) {
            this.loadState = json.optBoolean("loadState") ? TriState.YES : TriState.NO;
        }
        this.hasFileSize = json.optBoolean("hasFileSize", this.hasFileSize);
        this.fileSize = json.optLong("fileSize", this.fileSize);
        this.totalBytes = json.optLong("totalBytes", this.totalBytes);
        this.transferredBytes = json.optLong("transferredBytes", this.transferredBytes);
        this.senderUri = json.optString("senderUri", this.senderUri);
        this.held = json.optBoolean("held", this.held);
        this.pictureReceived = json.optBoolean("pictureReceived", this.pictureReceived);
        this.totalSize = json.optLong("totalSize", this.totalSize);
        this.available = json.optBoolean("available", this.available);
        this.description = json.optString("description", this.description);
        this.incoming = json.optBoolean("incoming", this.incoming);
        this.localPath = json.optString("localPath", this.localPath);
        this.progress = json.optLong("progress", this.progress);
        this.bytesTransferred = json.optLong("bytesTransferred", this.bytesTransferred);
        this.thumbnailPath = json.optString("thumbnailPath", this.thumbnailPath);
        // This is the last key read. exists is not among the keys, so an update never changes it.
        this.abortReason = json.optString("abortReason", this.abortReason);
    }

    @Override
    public Entity copy() {
        return new PictureTransfer(this);
    }

    @Override
    public void setExists(TriState exists) {
        // This is the only method here that writes exists.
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
        // Comparing getClass rather than using instanceof keeps equals symmetric if a subclass is
        // ever compared with this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PictureTransfer other = (PictureTransfer) obj;
        // Strings are compared with equals, and enums and TriState values with ==. Each field that
        // hashCode folds in is checked here, which keeps the two methods consistent.
        return this.id.equals(other.id)
                && this.path.equals(other.path)
                && this.conversationUri.equals(other.conversationUri)
                && this.state == other.state
                && this.transferStatus == other.transferStatus
                && this.mimeType.equals(other.mimeType)
                && this.complete == other.complete
                && this.name.equals(other.name)
                && this.suggestedFilename.equals(other.suggestedFilename)
                && this.filePath.equals(other.filePath)
                && this.caption.equals(other.caption)
                && this.cancelled == other.cancelled
                && this.size == other.size
                && this.contentPath.equals(other.contentPath)
                && this.previewPath.equals(other.previewPath)
                && this.status == other.status
                && this.highQualityState == other.highQualityState
                && this.upgraded == other.upgraded
                && this.transferState == other.transferState
                && this.loadState == other.loadState
                && this.hasFileSize == other.hasFileSize
                && this.fileSize == other.fileSize
                && this.totalBytes == other.totalBytes
                && this.transferredBytes == other.transferredBytes
                && this.senderUri.equals(other.senderUri)
                && this.held == other.held
                && this.pictureReceived == other.pictureReceived
                && this.totalSize == other.totalSize
                && this.available == other.available
                && this.description.equals(other.description)
                && this.incoming == other.incoming
                && this.localPath.equals(other.localPath)
                && this.progress == other.progress
                && this.bytesTransferred == other.bytesTransferred
                && this.thumbnailPath.equals(other.thumbnailPath)
                && this.abortReason.equals(other.abortReason)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Folds in each field, in the same order as equals, with the usual multiply-by-31 scheme.
        // Booleans add 1231 or 1237, the same values Boolean.hashCode gives.
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.path.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        result = result * 31 + this.state.hashCode();
        result = result * 31 + this.transferStatus.hashCode();
        result = result * 31 + this.mimeType.hashCode();
        result = result * 31 + (this.complete ? 1231 : 1237);
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.suggestedFilename.hashCode();
        result = result * 31 + this.filePath.hashCode();
        result = result * 31 + this.caption.hashCode();
        result = result * 31 + (this.cancelled ? 1231 : 1237);
        // A long is folded as its high half XOR its low half. For size 0x1_0000_0005, size >>> 32
        // is 1, the XOR is 0x1_0000_0004 and the cast to int gives 4, which is what Long.hashCode
        // returns.
        result = result * 31 + (int) (this.size ^ (this.size >>> 32));
        result = result * 31 + this.contentPath.hashCode();
        result = result * 31 + this.previewPath.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.highQualityState.hashCode();
        result = result * 31 + (this.upgraded ? 1231 : 1237);
        result = result * 31 + this.transferState.hashCode();
        result = result * 31 + this.loadState.hashCode();
        result = result * 31 + (this.hasFileSize ? 1231 : 1237);
        result = result * 31 + (int) (this.fileSize ^ (this.fileSize >>> 32));
        result = result * 31 + (int) (this.totalBytes ^ (this.totalBytes >>> 32));
        result = result * 31 + (int) (this.transferredBytes ^ (this.transferredBytes >>> 32));
        result = result * 31 + this.senderUri.hashCode();
        result = result * 31 + (this.held ? 1231 : 1237);
        result = result * 31 + (this.pictureReceived ? 1231 : 1237);
        result = result * 31 + (int) (this.totalSize ^ (this.totalSize >>> 32));
        result = result * 31 + (this.available ? 1231 : 1237);
        result = result * 31 + this.description.hashCode();
        result = result * 31 + (this.incoming ? 1231 : 1237);
        result = result * 31 + this.localPath.hashCode();
        result = result * 31 + (int) (this.progress ^ (this.progress >>> 32));
        result = result * 31 + (int) (this.bytesTransferred ^ (this.bytesTransferred >>> 32));
        result = result * 31 + this.thumbnailPath.hashCode();
        result = result * 31 + this.abortReason.hashCode();
        // A field added to equals must also be added here, or two equal transfers could produce
        // different hashes.
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    /**
     * Parsed from the "state" key by its exact constant names.
     */
    public enum PictureTransferState {
        Idle, Progressing, RequestHigherQuality, RequestSend;

        /**
         * Matches the constant names exactly; anything else gives Idle.
         */
        public static PictureTransferState fromString(String value) {
            // The match is exact and case-sensitive. "Progressing" gives Progressing,
            // "progressing" gives Idle, and null also gives Idle because name().equals(null) is
            // false.
            for (PictureTransferState v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Idle;
        }
    }

    /**
     * Used for both the "transferStatus" and "status" keys. Unspecified is listed first and also
     * serves as the fallback.
     */
    public enum TransferStatus {
        Unspecified, Idle, Progressing, Declined, Expired, LocalCancel, RemoteCancel, Timeout;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static TransferStatus fromString(String value) {
            // Works like PictureTransferState.fromString: "Declined" gives Declined, while
            // "declined", unknown text or null give Unspecified.
            for (TransferStatus v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
