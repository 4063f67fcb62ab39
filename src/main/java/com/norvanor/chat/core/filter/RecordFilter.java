package com.norvanor.chat.core.filter;

import com.norvanor.chat.core.Entity;

import java.util.Map;
import java.util.UUID;

/**
 * Picks the elements of a filtered list. The core is asked for the elements matching toMap, under
 * the filter's cookie (key); evaluate then tells for each element whether it belongs, given the
 * cookie of the reply it came in.
 */
public abstract class RecordFilter<T extends Entity> {
    protected String key = UUID.randomUUID().toString();

    public static final class MatchResult {
        public static final int MATCH = 1;
        public static final int NO_MATCH = 2;
        public static final int KEY_MISMATCH = 3;

        private MatchResult() {
        }
    }

    public abstract int evaluate(Entity record, String replyKey);

    public abstract Map<String, Object> toMap();

    public final boolean hasKey() {
        return this.key != null;
    }

    public final String getKey() {
        return this.key;
    }

    /** A filter stays live for as long as its list is held. */
    public boolean isFinished() {
        return false;
    }

    /** A new request after a reset runs under a new cookie, so late replies to the old one only merge. */
    public void restart() {
        this.key = UUID.randomUUID().toString();
    }
}
