package com.norvanor.chat.core.filter;

import com.norvanor.async.ObservableException;
import com.norvanor.chat.core.Entity;

public final class MatchingRecordsListView extends ListRouter.FilteredListView {
    final RecordFilter filter;
    final ListRouter router;
    public MatchingRecordsListView(ListRouter router, SyncedList list, RecordFilter filter) {
        router.super(list);
        this.router = router;
        this.filter = filter;
    }
    /**
     * Keeps only elements the filter reports as MATCH under its own cookie. NO_MATCH and every
     * other result are left out.
     */
    @Override
    public final boolean matches(Object element) throws ObservableException {
        Entity entity = (Entity)element;
        return this.filter.evaluate(entity, this.filter.getKey()) == RecordFilter.MatchResult.MATCH;
    }
}
