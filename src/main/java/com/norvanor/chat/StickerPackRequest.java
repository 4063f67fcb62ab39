package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the sticker packs; without criteria every pack of the reply matches, and enabled keeps
 * only the packs whose enabled flag equals it.
 */
public final class StickerPackRequest extends RecordFilter<StickerPack> {
    public Optional<Boolean> enabled = Optional.absent();

    @Override
    public final int evaluate(Entity record, String replyKey) {
        if (hasKey() && !ObjectUtil.equal(this.key, replyKey)) {
            return MatchResult.KEY_MISMATCH;
        }
        if (this.enabled.isPresent() && this.enabled.get() != ((StickerPack) record).enabled) {
            return MatchResult.NO_MATCH;
        }
        return MatchResult.MATCH;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.enabled.isPresent()) {
            map.put("enabled", this.enabled.get());
        }
        return map;
    }
}
