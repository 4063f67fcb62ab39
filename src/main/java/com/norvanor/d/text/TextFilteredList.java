/*
 * Filters items by substring match of each item's text against filterText. setFilterText rebuilds
 * the matcher and refreshes the computed value, so the list is recomputed.
 */
package com.norvanor.d.text;

import com.norvanor.async.Value;
import com.norvanor.util.SubstringMatcher;

import java.util.List;

public abstract class TextFilteredList<V> extends FilteredList<V> {
    /**
     * Null until setFilterText is first called, while the matcher starts from the empty string.
     */
    protected String filterText;
    private SubstringMatcher matcher = SubstringMatcher.create("");

    public abstract String textOf(V v);

    public TextFilteredList(Value<List<V>> source) {
        super(source);
    }

    public final String getFilterText() {
        return this.filterText;
    }

    public final void setFilterText(String text) {
        this.filterText = text;
        this.matcher = SubstringMatcher.create(this.filterText);
        this.computed.refresh();
    }

    @Override
    public boolean matches(V item) {
        return this.matcher.matches(textOf(item));
    }
}
