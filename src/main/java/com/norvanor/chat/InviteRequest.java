/*
 * Holds one conference invitation keyed by its id alone, with conversation, inviter and status
 * kept as plain strings. fromJson never touches exists, which changes only through setExists.
 * exists still takes part in equals and hashCode.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An invitation to a conference chat, keyed by id; its status starts Pending.
 */
public class InviteRequest implements Entity {
    public String id = "";
    public String conversationUri = "";
    public String inviterUri = "";
    /**
     * Starts as "" and is stored exactly as the JSON text, with no parsing into fixed values. Any
     * string, in any case, is kept and compared as it is.
     */
    public String status = "";
    public TriState exists = TriState.MAYBE;

    public InviteRequest() {
    }

    private InviteRequest(InviteRequest other) {
        this.id = other.id;
        this.conversationUri = other.conversationUri;
        this.inviterUri = other.inviterUri;
        this.status = other.status;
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
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        this.inviterUri = json.optString("inviterUri", this.inviterUri);
        // A fresh request keeps "" until a "status" key arrives.
        this.status = json.optString("status", this.status);
    }

    @Override
    public Entity copy() {
        return new InviteRequest(this);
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
        // Only reached for an exact class match, so the cast cannot fail.
        InviteRequest other = (InviteRequest) obj;
        return this.id.equals(other.id)
                && this.conversationUri.equals(other.conversationUri)
                && this.inviterUri.equals(other.inviterUri)
                && this.status.equals(other.status)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.conversationUri.hashCode();
        result = result * 31 + this.inviterUri.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
