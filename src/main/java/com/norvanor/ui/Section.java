/*
 * Pairs a header with its list of items, with equality and hashing over both fields that tolerate
 * nulls.
 */
package com.norvanor.ui;

import java.util.ArrayList;
import java.util.List;

public final class Section<T, Sk> {
    public final List<T> items;
    public final Sk header;

    public Section(Sk header) {
        // Starts with an empty ArrayList that callers can add to.
        this(new ArrayList(), header);
    }

    public Section(List<T> items, Sk header) {
        // The list is stored as given, so later changes to it show through this section.
        this.items = items;
        this.header = header;
    }

    @Override
    public final int hashCode() {
        int headerHash = 0;
        // For an empty list (hash 1) and a null header: (1 + 31) * 31 + 0 = 992.
        int result = ((this.items == null ? 0 : this.items.hashCode()) + 31) * 31;
        if (this.header != null) {
            headerHash = this.header.hashCode();
        }
        return result + headerHash;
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
        Section other = (Section) obj;
        if (this.items == null) {
            if (other.items != null) {
                return false;
            }
        } else if (!this.items.equals(other.items)) {
            return false;
        }
        if (this.header != null) {
            return this.header.equals(other.header);
        }
        return other.header == null ? true : false;
    }
}
