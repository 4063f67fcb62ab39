package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A file sent or received in a chat, keyed by id.
 */
public class FileTransfer implements Entity {
    public String id = "";
    public String path = "";
    public String conversationUri = "";
    public TriState exists = TriState.MAYBE;

    public FileTransfer() {
    }

    private FileTransfer(FileTransfer other) {
        this.id = other.id;
        this.path = other.path;
        this.conversationUri = other.conversationUri;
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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileTransfer other = (FileTransfer) obj;
        return this.id.equals(other.id)
                && this.path.equals(other.path)
                && this.conversationUri.equals(other.conversationUri)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.path.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
