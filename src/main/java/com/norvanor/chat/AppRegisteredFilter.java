/*
 * Filters AppInfo records by their isRegistered flag on top of RecordFilter's key check. evaluate
 * first rejects a mismatching key, then matches when no flag is set or when the flag equals the
 * record's value. setRegisteredFilter sets the flag, and toMap exposes it under "isRegistered".
 */
package com.norvanor.chat;

import com.google.common.base.Optional;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import java.util.HashMap;
import java.util.Map;

public final class AppRegisteredFilter extends RecordFilter {
    private Optional<Boolean> registeredFilter = Optional.absent();

    @Override
    public final int evaluate(Entity record, String text) {
        // The cast runs before the key test, so a record that is not an AppInfo throws
        // ClassCastException even when the key would not match.
        AppInfo appInfoRecord = (AppInfo) record;
        if (hasKey() && !ObjectUtil.equal(this.key, text)) {
            return MatchResult.KEY_MISMATCH;
        }
        if (!this.registeredFilter.isPresent() || ObjectUtil.equal(this.registeredFilter.get(), Boolean.valueOf(appInfoRecord.isRegistered))) {
            return MatchResult.MATCH;
        }
        return MatchResult.NO_MATCH;
    }

    public final AppRegisteredFilter setRegisteredFilter(Boolean registered) {
        // Guava's Optional.of rejects null, so registered must be non-null.
        this.registeredFilter = Optional.of(registered);
        return this;
    }

    @Override
    public final int hashCode() {
        // Combines the key hash with the Optional's hash; equals compares the same two parts, so
        // filters that are equal hash alike.
        return (((hasKey() ? this.key.hashCode() : 0) + 31) * 31) + (this.registeredFilter.isPresent() ? this.registeredFilter.hashCode() : 0);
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
        AppRegisteredFilter other = (AppRegisteredFilter) obj;
        if (hasKey() != other.hasKey() || (hasKey() && !this.key.equals(other.key))) {
            return false;
        }
        if (this.registeredFilter.equals(other.registeredFilter)) {
            return true;
        }
        return false;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // An unset flag leaves the map empty.
        if (this.registeredFilter.isPresent()) {
            map.put("isRegistered", this.registeredFilter.get());
        }
        return map;
    }
}
