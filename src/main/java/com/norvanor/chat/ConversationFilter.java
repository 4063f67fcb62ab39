/*
 * Filters Conversation records by exact conversationUri after RecordFilter's key check. evaluate
 * returns KEY_MISMATCH when a key is set and differs from the passed text, MATCH when no URI is
 * set or the URIs are equal, and NO_MATCH otherwise. toMap reports the URI under "conversationUri"
 * only after setConversationUriFilter has been called.
 */
package com.norvanor.chat;

import com.google.common.base.Optional;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import java.util.HashMap;
import java.util.Map;

public final class ConversationFilter extends RecordFilter {
    private Optional<String> conversationUriFilter = Optional.absent();

    @Override
    public final int evaluate(Entity record, String text) {
        // The cast comes first, so any record other than a Conversation throws ClassCastException
        // before the key is checked.
        Conversation conversationRecord = (Conversation) record;
        if (hasKey() && !ObjectUtil.equal(this.key, text)) {
            return MatchResult.KEY_MISMATCH;
        }
        if (!this.conversationUriFilter.isPresent() || ObjectUtil.equal(this.conversationUriFilter.get(), conversationRecord.conversationUri)) {
            return MatchResult.MATCH;
        }
        return MatchResult.NO_MATCH;
    }

    public final ConversationFilter setConversationUriFilter(String conversationUri) {
        // Optional.of throws on null, so a null URI cannot be stored.
        this.conversationUriFilter = Optional.of(conversationUri);
        return this;
    }

    @Override
    public final int hashCode() {
        // Combines the key hash with the Optional's hash, and equals checks the same two parts, so
        // filters that are equal hash alike.
        return (((hasKey() ? this.key.hashCode() : 0) + 31) * 31) + (this.conversationUriFilter.isPresent() ? this.conversationUriFilter.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ConversationFilter other = (ConversationFilter) obj;
        if (hasKey() != other.hasKey() || (hasKey() && !this.key.equals(other.key))) {
            return false;
        }
        if (this.conversationUriFilter.equals(other.conversationUriFilter)) {
            return true;
        }
        return false;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.conversationUriFilter.isPresent()) {
            map.put("conversationUri", this.conversationUriFilter.get());
        }
        return map;
    }
}
