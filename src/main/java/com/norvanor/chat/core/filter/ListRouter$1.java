package com.norvanor.chat.core.filter;

import com.norvanor.async.ObservableException;
import com.norvanor.chat.core.Entity;

public final class ListRouter$1 extends ListRouter.FilteredListView {
    final RecordFilter ref;
    final ListRouter router;
    public ListRouter$1(ListRouter router, SyncedList list, RecordFilter ref) {
        router.super(list);
        this.router = router;
        this.ref = ref;
    }
    /**
     * Keeps only elements the filter reports as MATCH under its own cookie. NO_MATCH and every
     * other result are left out.
     */
    @Override
    public final boolean matches(Object element) throws ObservableException {
        Entity entity = (Entity)element;
        return this.ref.evaluate(entity, this.ref.getKey()) == RecordFilter.MatchResult.MATCH;
    }
}
