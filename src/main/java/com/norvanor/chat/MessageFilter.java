package com.norvanor.chat;

import java.util.HashMap;
import java.util.Map;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import com.google.b.a.i;

/**
 * Record filter for Message2 entities. conversationIds and types both start from i.e(), and each
 * criterion is applied only when its b() returns true.
 */
public final class MessageFilter extends RecordFilter {
    i<String> conversationIds = i.e();
    i<Message2.MessageType> types = i.e();

    @Override
    public final int matches(Entity entity, String value) {
        Message2 message2 = (Message2) entity;
        if (hasExpected() && !ObjectUtil.equal(this.expected, value)) {
            return MatchResult.EXCLUDED;
        }
        boolean matched = true;
        if (this.conversationIds.b()) {
            matched = ObjectUtil.equal(this.conversationIds.c(), message2.conversationId);
        }
        // The type check runs only if the conversation check passed, so the first failing
        // criterion decides NO_MATCH.
        if (matched && this.types.b()) {
            matched = ObjectUtil.equal(this.types.c(), message2.type);
        }
        return matched ? MatchResult.MATCH : MatchResult.NO_MATCH;
    }

    @Override
    public final int hashCode() {
        return (((this.conversationIds.b() ? this.conversationIds.hashCode() : 0) + (((hasExpected() ? this.expected.hashCode() : 0) + 31) * 31)) * 31) + (this.types.b() ? this.types.hashCode() : 0);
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
        if (hasExpected() && !this.expected.equals(messageFilter.expected)) {
            return false;
        }
        if (!this.conversationIds.equals(messageFilter.conversationIds)) {
            return false;
        }
        return this.types.equals(messageFilter.types);
    }

    @Override
    public final Map<String, Object> toMap() {
        // Only criteria whose b() is true are written, under "conv" and "type", the same key names
        // Message2 reads from JSON. An empty map is returned when neither is set.
        HashMap hashMap = new HashMap();
        if (this.conversationIds.b()) {
            hashMap.put("conv", this.conversationIds.c());
        }
        if (this.types.b()) {
            hashMap.put("type", this.types.c());
        }
        return hashMap;
    }
}
