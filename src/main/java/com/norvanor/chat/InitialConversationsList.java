/*
 * Keeps only the items of the given value whose initial flag is set; each item is cast to
 * Conversation, so an element of another type throws ClassCastException.
 */
package com.norvanor.chat;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.d.text.FilteredList;

public final class InitialConversationsList extends FilteredList {
    final BbmdsModel model;

    public InitialConversationsList(BbmdsModel model, Value value) {
        super(value);
        this.model = model;
    }

    @Override
    protected final boolean matches(Object item) throws ObservableException {
        return ((Conversation) item).initial;
    }
}
