package com.norvanor.chat;

import java.util.HashMap;
import java.util.Map;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

/**
 * Record filter for Message entities. conversationIds and types both start from Optional.absent(), and each
 * criterion is applied only when its b() returns true.
 */
public final class MessageFilter extends RecordFilter {
    Optional<String> conversationIds = Optional.absent();
    Optional<Message.MessageType> types = Optional.absent();

    @Override
    public final int evaluate(Entity entity, String value) {
        Message message = (Message) entity;
        if (hasKey() && !ObjectUtil.equal(this.key, value)) {
            return MatchResult.KEY_MISMATCH;
        }
        boolean matched = true;
        if (this.conversationIds.isPresent()) {
            matched = ObjectUtil.equal(this.conversationIds.get(), message.conversationId);
        }
        // The type check runs only if the conversation check passed, so the first failing
        // criterion decides NO_MATCH.
        if (matched && this.types.isPresent()) {
            matched = ObjectUtil.equal(this.types.get(), message.type);
        }
        return matched ? MatchResult.MATCH : MatchResult.NO_MATCH;
    }

    @Override
    public final int hashCode() {
        return (((this.conversationIds.isPresent() ? this.conversationIds.hashCode() : 0) + (((hasKey() ? this.key.hashCode() : 0) + 31) * 31)) * 31) + (this.types.isPresent() ? this.types.hashCode() : 0);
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
        MessageFilter messageFilter = (MessageFilter) obj;
        if (hasKey() != messageFilter.hasKey() || (hasKey() && !this.key.equals(messageFilter.key))) {
            return false;
        }
        if (!this.conversationIds.equals(messageFilter.conversationIds)) {
            return false;
        }
        return this.types.equals(messageFilter.types);
    }

    @Override
    public final Map<String, Object> toMap() {
        // Only criteria that are present are written, under "conv" and "type", the same key names
        // Message reads from JSON. An empty map is returned when neither is set.
        HashMap map = new HashMap();
        if (this.conversationIds.isPresent()) {
            map.put("conv", this.conversationIds.get());
        }
        if (this.types.isPresent()) {
            map.put("type", this.types.get());
        }
        return map;
    }
}
