/*
 * Represents a conversation as seen by one user, as a mutable entity keyed by the pair of
 * conversation and user URIs. fromJson merges whichever keys are present into the current fields
 * and turns the state label into a ConversationState; the TriState changes only through setExists.
 * copy duplicates all eight fields, while hashCode and equals look at just five of them.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

public class Conversation implements Entity {
    /**
     * Read from the JSON key "isInitial".
     */
    public boolean initial = false;
    public String conversationUri = "";
    public ConversationState state = ConversationState.Unspecified;
    public String userUri = "";
    public TriState trustLevel = TriState.MAYBE;
    public boolean hasExpiry = false;
    public long lastActivitySeconds = 0L;
    public boolean pinned = false;

    public Conversation() {
    }

    private Conversation(Conversation entity) {
        this.conversationUri = entity.conversationUri;
        this.initial = entity.initial;
        this.state = entity.state;
        this.userUri = entity.userUri;
        this.trustLevel = entity.trustLevel;
        this.hasExpiry = entity.hasExpiry;
        this.lastActivitySeconds = entity.lastActivitySeconds;
        this.pinned = entity.pinned;
    }

    @Override
    public final String getId() {
        // Joins both URIs with '|', so conversationUri "c1" and userUri "u1" give "c1|u1"; the
        // same conversation seen by another user gets a different id.
        return this.conversationUri + '|' + this.userUri;
    }

    @Override
    public final void fromJson(JSONObject json) {
        this.conversationUri = json.optString("conversationUri", this.conversationUri);
        this.initial = json.optBoolean("isInitial", this.initial);
        // When "state" is absent, the current state's label becomes the default and fromString
        // maps it back to the same constant; an unrecognised label becomes Unspecified.
        this.state = ConversationState.fromString(json.optString("state", this.state.toString()));
        this.userUri = json.optString("userUri", this.userUri);
        this.hasExpiry = json.optBoolean("hasExpiry", this.hasExpiry);
        this.lastActivitySeconds = json.optLong("lastActivitySeconds", this.lastActivitySeconds);
        this.pinned = json.optBoolean("pinned", this.pinned);
    }

    @Override
    public final Entity copy() {
        return new Conversation(this);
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
        // Only conversationUri, initial, state, userUri and trustLevel feed the hash, matching
        // equals; hasExpiry, lastActivitySeconds and pinned are left out, so conversations that
        // differ only in those compare equal.
        int hash = (((this.initial ? 1231 : 1237) + (((this.conversationUri == null ? 0 : this.conversationUri.hashCode()) + 31) * 31)) * 31) + (this.state == null ? 0 : this.state.hashCode());
        int hashCode = (this.userUri == null ? 0 : this.userUri.hashCode()) + (hash * 31);
        if (this.trustLevel != null) {
            i = this.trustLevel.hashCode();
        }
        return (hashCode * 31) + i;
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
        Conversation other = (Conversation) obj;
        if (this.conversationUri == null) {
            if (other.conversationUri != null) {
                return false;
            }
        } else if (!this.conversationUri.equals(other.conversationUri)) {
            return false;
        }
        if (this.initial != other.initial) {
            return false;
        }
        if (this.state == null) {
            if (other.state != null) {
                return false;
            }
        } else if (!this.state.equals(other.state)) {
            return false;
        }
        if (this.userUri == null) {
            if (other.userUri != null) {
                return false;
            }
        } else if (!this.userUri.equals(other.userUri)) {
            return false;
        }
        return this.trustLevel.equals(other.trustLevel);
    }

    /**
     * Each constant carries the label used in JSON; toString returns it and fromString reverses
     * it, so a label survives a round trip.
     */
    public enum ConversationState {
        Active("Active"),
        Restricted("Restricted"),
        KeyExchange("KeyExchange"),
        Left("Left"),
        Unspecified("");
        
        private final String _label;

        /**
         * Comparison is exact and case-sensitive; null, "" or any other text yields Unspecified,
         * so "active" gives Unspecified.
         */
        public static ConversationState fromString(String label) {
            if ("Active".equals(label)) {
                return Active;
            }
            if ("Restricted".equals(label)) {
                return Restricted;
            }
            if ("KeyExchange".equals(label)) {
                return KeyExchange;
            }
            if ("Left".equals(label)) {
                return Left;
            }
            return Unspecified;
        }

        private ConversationState(String label) {
            this._label = label;
        }

        @Override
        public final String toString() {
            return this._label;
        }
    }
}
