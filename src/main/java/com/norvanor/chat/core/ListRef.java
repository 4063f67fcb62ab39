package com.norvanor.chat.core;

import com.norvanor.chat.core.filter.RecordFilter;

/**
 * A filtered view of one list: the list and the filter that picks its elements.
 */
public final class ListRef {
    public final EntityKey listKey;
    public final RecordFilter filter;

    public ListRef(EntityKey listKey, RecordFilter filter) {
        this.listKey = listKey;
        this.filter = filter;
    }
}
