/*
 * Fallback holder for any view type that SearchAdapter maps to no other holder, such as NONE: it
 * creates a bare View and binds nothing.
 */
package com.norvanor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;

final class EmptyRowHolder extends SearchResultHolder {
    /**
     * Binding is a no-op through both entry points, so the row stays blank whatever it is given.
     */
    public final void bindItem(Object obj, int i) throws ObservableException {
    }

    public EmptyRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new View(viewGroup.getContext());
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
    }
}
