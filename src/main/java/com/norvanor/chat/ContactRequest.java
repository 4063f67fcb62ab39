/*
 * Filters like records for a query and turns the query into the parameter map sent with it.
 * evaluate checks the reply key first and then, when feedUpdateId is set, the like's update id.
 * toMap sends only the parameters that are set.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the likes of feed updates, at most limit of them; with feedUpdateId, only the likes of
 * that update.
 */
public final class ContactRequest extends RecordFilter<ContactLike> {
    private Long limit;
    public com.google.common.base.Optional<String> feedUpdateId = com.google.common.base.Optional.absent();

    /**
     * Fluent setter that returns this for chaining. A null limit leaves the "limit" entry out of
     * toMap.
     */
    public final ContactRequest limit(Long limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public final int evaluate(Entity record, String replyKey) {
        // A reply whose key differs from this filter's key is a KEY_MISMATCH, checked before the
        // record is looked at. Without a key, any reply key passes.
        if (hasKey() && !ObjectUtil.equal(this.key, replyKey)) {
            return MatchResult.KEY_MISMATCH;
        }
        // The record is cast to ContactLike, so only likes can be evaluated when feedUpdateId is
        // set.
        if (this.feedUpdateId.isPresent() && !this.feedUpdateId.get().equals(((ContactLike) record).recentUpdateId)) {
            return MatchResult.NO_MATCH;
        }
        return MatchResult.MATCH;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.limit != null) {
            map.put("limit", this.limit);
        }
        if (this.feedUpdateId.isPresent()) {
            // feedUpdateId is sent under the key recentUpdateId, the same field evaluate matches
            // it against.
            map.put("recentUpdateId", this.feedUpdateId.get());
        }
        return map;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ContactRequest && ObjectUtil.equal(this.limit, ((ContactRequest) obj).limit)
                && this.feedUpdateId.equals(((ContactRequest) obj).feedUpdateId);
    }

    @Override
    public final int hashCode() {
        // Only limit is hashed. Requests that equals treats as equal share their limit, so their
        // hashes agree.
        return this.limit == null ? 0 : this.limit.hashCode();
    }
}
