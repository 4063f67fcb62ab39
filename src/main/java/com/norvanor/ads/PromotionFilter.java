/*
 * Matches Promotion entities against an optional key, an optional promotion type and an optional
 * shared flag; a criterion left unset accepts every entity. The setters arm one criterion each and
 * return the filter so that calls can be chained. evaluate checks the key before the other two
 * criteria. equals and hashCode cover all three criteria, while toMap reports only type and
 * wasShared.
 */
package com.norvanor.ads;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

public final class PromotionFilter extends RecordFilter {
    /**
     * Absent until setType is called, and once set it is never cleared.
     */
    private Optional<Promotion.PromotionType> typeFilter;
    private Optional<Boolean> wasSharedFilter;

    public PromotionFilter() {
        super();
        this.typeFilter = Optional.absent();
        this.wasSharedFilter = Optional.absent();
    }

    @Override
    public final int evaluate(Entity entity, String entityKey) {
        // The cast throws ClassCastException if the filter is evaluated against an entity that is
        // not a Promotion.
        Promotion promotion = (Promotion) entity;
        int matchResult;
        // A key mismatch is reported as KEY_MISMATCH, separately from NO_MATCH, and takes priority
        // over both content checks.
        if (hasKey() && !ObjectUtil.areEqual(this.key, entityKey)) {
            matchResult = MatchResult.KEY_MISMATCH;
        } else if (this.typeFilter.isPresent() && !ObjectUtil.areEqual(this.typeFilter.get(), promotion.promotionType)) {
            matchResult = MatchResult.NO_MATCH;
        } else if (this.wasSharedFilter.isPresent() && !ObjectUtil.areEqual(this.wasSharedFilter.get(), Boolean.valueOf(promotion.wasShared))) {
            matchResult = MatchResult.NO_MATCH;
        } else {
            matchResult = MatchResult.MATCH;
        }
        return matchResult;
    }

    public final PromotionFilter setType(Promotion.PromotionType promotionType) {
        // Guava Optional.of throws NullPointerException on null, so a null type cannot be stored
        // as a criterion.
        this.typeFilter = Optional.of(promotionType);
        return this;
    }

    public final PromotionFilter setWasShared(Boolean wasShared) {
        this.wasSharedFilter = Optional.of(wasShared);
        return this;
    }

    @Override
    public final int hashCode() {
        // Unset criteria add 0, and a set criterion adds its Optional's hash, which follows the
        // contained value.
        return (((((hasKey() ? this.key.hashCode() : 0) + 31) * 31) + (this.typeFilter.isPresent() ? this.typeFilter.hashCode() : 0)) * 31) + (this.wasSharedFilter.isPresent() ? this.wasSharedFilter.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (this == obj) {
            equal = true;
        } else if (obj == null) {
        } else if (getClass() != obj.getClass()) {
        } else {
            PromotionFilter promotionFilter = (PromotionFilter) obj;
            // Two filters are equal only when their keys match and both Optionals are equal, which
            // requires the same presence and, when present, the same value.
            if (!ObjectUtil.areEqual(this.key, promotionFilter.key)) {
            } else if (this.typeFilter.equals(promotionFilter.typeFilter)) {
                equal = this.wasSharedFilter.equals(promotionFilter.wasSharedFilter);
            }
        }
        return equal;
    }

    @Override
    public final Map<String, Object> toMap() {
        // The key never appears here. Type and wasShared appear only when they are present.
        Map<String, Object> map = new HashMap<>();
        if (this.typeFilter.isPresent()) {
            // The enum constant itself is stored here, not its label string.
            map.put("type", this.typeFilter.get());
        }
        if (this.wasSharedFilter.isPresent()) {
            map.put("wasShared", this.wasSharedFilter.get());
        }
        return map;
    }
}
