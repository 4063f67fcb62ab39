/*
 * Filters sticker image records for a reply and turns its criterion into a map of request
 * parameters. evaluate first rejects replies whose key differs from the filter's own key. It then
 * matches every record when no sticker id is set, or only the images whose stickerId is equal.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the images of one sticker.
 */
public final class StickerImageRequest extends RecordFilter<StickerImage> {
    private String stickerId;

    public final StickerImageRequest setStickerId(String stickerId) {
        this.stickerId = stickerId;
        return this;
    }

    @Override
    public final int evaluate(Entity record, String replyKey) {
        // Returns KEY_MISMATCH before the record is looked at, so a record from another reply is
        // never cast or compared.
        if (hasKey() && !ObjectUtil.equal(this.key, replyKey)) {
            return MatchResult.KEY_MISMATCH;
        }
        // The record must be a StickerImage, or the cast throws ClassCastException.
        if (this.stickerId == null || ObjectUtil.equal(this.stickerId, ((StickerImage) record).stickerId)) {
            return MatchResult.MATCH;
        }
        return MatchResult.NO_MATCH;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.stickerId != null) {
            map.put("stickerId", this.stickerId);
        }
        return map;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hash use only stickerId; two requests without one are equal and hash to 0.
        return obj instanceof StickerImageRequest && ObjectUtil.equal(this.stickerId, ((StickerImageRequest) obj).stickerId);
    }

    @Override
    public final int hashCode() {
        return this.stickerId == null ? 0 : this.stickerId.hashCode();
    }
}
