package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the sticker packs; it sets no criteria, so every pack of the reply matches.
 */
public final class StickerPackRequest extends RecordFilter<StickerPack> {
    @Override
    public final int evaluate(Entity record, String replyKey) {
        if (hasKey() && !ObjectUtil.equal(this.key, replyKey)) {
            return MatchResult.KEY_MISMATCH;
        }
        return MatchResult.MATCH;
    }

    @Override
    public final Map<String, Object> toMap() {
        return new HashMap<>();
    }
}
