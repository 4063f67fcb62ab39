/*
 * Holds one file transfer as public fields that a JSON update fills in place, and that copy,
 * equals and hashCode treat as a single value. fromJson merges, so repeated partial updates build
 * up on one object. The exists flag is outside the JSON path and changes only through setExists.
 * It still counts in equals and hashCode, so two transfers with the same data but different exists
 * values are unequal.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A file sent or received in a chat, keyed by id.
 */
public class FileTransfer implements Entity {
    /**
     * Strings start as "" and longs as 0. fromJson only writes non-null strings back. equals and
     * hashCode call methods on these fields directly, so they expect no code to set them to null.
     */
    public String id = "";
    public String path = "";
    public String conversationUri = "";
    public TransferState state = TransferState.Unspecified;
    public String name = "";
    public String mimeType = "";
    public long size = 0L;
    public String fileName = "";
    public boolean incoming = false;
    public String localPath = "";
    public String description = "";
    public String suggestedFilename = "";
    public String filePath = "";
    public long bytesTransferred = 0L;
    public long totalSize = 0L;
    public long currentSize = 0L;
    public String contentType = "";
    public String abortReason = "";
    /**
     * Not read by fromJson; MAYBE stays until setExists changes it.
     */
    public TriState exists = TriState.MAYBE;

    public FileTransfer() {
    }

    /**
     * Field-by-field copy used by copy(). A field added to the class must also be added here, in
     * fromJson, equals and hashCode, or copies and comparisons silently leave it out.
     */
    private FileTransfer(FileTransfer other) {
        this.id = other.id;
        this.path = other.path;
        this.conversationUri = other.conversationUri;
        this.state = other.state;
        this.name = other.name;
        this.mimeType = other.mimeType;
        this.size = other.size;
        this.fileName = other.fileName;
        this.incoming = other.incoming;
        this.localPath = other.localPath;
        this.description = other.description;
        this.suggestedFilename = other.suggestedFilename;
        this.filePath = other.filePath;
        this.bytesTransferred = other.bytesTransferred;
        this.totalSize = other.totalSize;
        this.currentSize = other.currentSize;
        this.contentType = other.contentType;
        this.abortReason = other.abortReason;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        // The key is id alone, unlike the flagged-post entities, which join several fields.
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
        // Because of the has check, an absent key keeps the current state, while a present but
        // unrecognised string overwrites it with Unspecified. Matching is case-sensitive, so
        // {"state":"done"} gives Unspecified.
        if (json.has("state")) {
            this.state = TransferState.fromString(json.optString("state"));
        }
        this.name = json.optString("name", this.name);
        this.mimeType = json.optString("mimeType", this.mimeType);
        this.size = json.optLong("size", this.size);
        this.fileName = json.optString("fileName", this.fileName);
        this.incoming = json.optBoolean("incoming", this.incoming);
        this.localPath = json.optString("localPath", this.localPath);
        this.description = json.optString("description", this.description);
        this.suggestedFilename = json.optString("suggestedFilename", this.suggestedFilename);
        this.filePath = json.optString("filePath", this.filePath);
        this.bytesTransferred = json.optLong("bytesTransferred", this.bytesTransferred);
        this.totalSize = json.optLong("totalSize", this.totalSize);
        this.currentSize = json.optLong("currentSize", this.currentSize);
        this.contentType = json.optString("contentType", this.contentType);
        this.abortReason = json.optString("abortReason", this.abortReason);
    }

    @Override
    public Entity copy() {
        return new FileTransfer(this);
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
        // getClass is used rather than instanceof, so a subclass instance never equals a
        // FileTransfer even with identical fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileTransfer other = (FileTransfer) obj;
        return this.id.equals(other.id)
                && this.path.equals(other.path)
                && this.conversationUri.equals(other.conversationUri)
                && this.state == other.state
                && this.name.equals(other.name)
                && this.mimeType.equals(other.mimeType)
                && this.size == other.size
                && this.fileName.equals(other.fileName)
                && this.incoming == other.incoming
                && this.localPath.equals(other.localPath)
                && this.description.equals(other.description)
                && this.suggestedFilename.equals(other.suggestedFilename)
                && this.filePath.equals(other.filePath)
                && this.bytesTransferred == other.bytesTransferred
                && this.totalSize == other.totalSize
                && this.currentSize == other.currentSize
                && this.contentType.equals(other.contentType)
                && this.abortReason.equals(other.abortReason)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.path.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        // TransferState is an enum, so its hashCode is the identity hash and differs between runs.
        // Hash values must not be stored or compared across processes.
        result = result * 31 + this.state.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.mimeType.hashCode();
        // Longs fold their high half into the low half, as Long.hashCode does. Size 4294967297
        // gives 4294967297 ^ 1 = 4294967296, whose int cast is 0, the same contribution as size 0.
        result = result * 31 + (int) (this.size ^ (this.size >>> 32));
        result = result * 31 + this.fileName.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = result * 31 + (this.incoming ? 1231 : 1237);
        result = result * 31 + this.localPath.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + this.suggestedFilename.hashCode();
        result = result * 31 + this.filePath.hashCode();
        result = result * 31 + (int) (this.bytesTransferred ^ (this.bytesTransferred >>> 32));
        result = result * 31 + (int) (this.totalSize ^ (this.totalSize >>> 32));
        result = result * 31 + (int) (this.currentSize ^ (this.currentSize >>> 32));
        result = result * 31 + this.contentType.hashCode();
        result = result * 31 + this.abortReason.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    public enum TransferState {
        Unspecified, Request, Progressing, InProgress, Done, Success, Failed, Aborted, NotDownloaded;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static TransferState fromString(String value) {
            // Linear scan over the nine constants, comparing name() exactly. A null value matches
            // nothing because equals(null) is false, so it falls through to Unspecified.
            for (TransferState v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }
}
