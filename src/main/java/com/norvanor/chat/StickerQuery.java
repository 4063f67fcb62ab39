/*
 * Filters sticker records by the pack they belong to and exports that criterion as a map. evaluate
 * checks the reply key first. It then matches all stickers when no collection id is set, or only
 * those whose packId equals it.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the stickers of one pack (collection).
 */
public final class StickerQuery extends RecordFilter<Sticker> {
    private String collectionId;

    public final StickerQuery setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    @Override
    public final int evaluate(Entity record, String replyKey) {
        if (hasKey() && !ObjectUtil.equal(this.key, replyKey)) {
            return MatchResult.KEY_MISMATCH;
        }
        // The record must be a Sticker, or the cast throws ClassCastException.
        if (this.collectionId == null || ObjectUtil.equal(this.collectionId, ((Sticker) record).packId)) {
            return MatchResult.MATCH;
        }
        return MatchResult.NO_MATCH;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.collectionId != null) {
            // The collection id is sent under the name "packId", the same field evaluate compares
            // it with on each Sticker.
            map.put("packId", this.collectionId);
        }
        return map;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hash use only the collection id; two queries without one are equal and hash
        // to 0.
        return obj instanceof StickerQuery && ObjectUtil.equal(this.collectionId, ((StickerQuery) obj).collectionId);
    }

    @Override
    public final int hashCode() {
        return this.collectionId == null ? 0 : this.collectionId.hashCode();
    }
}
