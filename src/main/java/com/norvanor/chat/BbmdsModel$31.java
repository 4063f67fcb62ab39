package com.norvanor.chat;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.d.text.FilteredList;

/**
 * Keeps only entries whose initial flag is set. The source list comes from the given value.
 */
public final class BbmdsModel$31 extends FilteredList {
    final BbmdsModel model;

    public BbmdsModel$31(BbmdsModel bbmdsModel, Value value) {
        super(value);
        this.model = bbmdsModel;
    }

    @Override
    protected final boolean matches(Object item) throws ObservableException {
        return ((Conversation) item).initial;
    }
}
