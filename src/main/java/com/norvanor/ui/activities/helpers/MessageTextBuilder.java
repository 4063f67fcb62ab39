/*
 * Builds text through steps that subclasses supply. isSatisfied loads a source, its items and one
 * detail per item, appends a header and then a line per item, and returns whatever finishText
 * returns. Setting cancelled makes a pass return false at the next check.
 */
package com.norvanor.ui.activities.helpers;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MessageTextBuilder<M, S, C> extends ConditionalMonitor {
    protected boolean cancelled = false;

    public abstract StringBuilder appendItem(StringBuilder stringBuilder, M item, S detail);

    public void appendHeader(C source, StringBuilder builder) {
    }

    public abstract boolean finishText(StringBuilder stringBuilder);

    public abstract String keyOf(M item);

    public abstract C loadSource();

    public abstract S loadDetail(M item);

    public abstract List<M> loadItems(C source);

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        C source = loadSource();
        // The flag is cleared after loadSource, so only a cancel set from loadItems onward ends
        // this pass.
        cancelled = false;
        List<M> items = loadItems(source);
        if (cancelled) {
            return false;
        }
        Map<String, S> details = new HashMap();
        for (M item : items) {
            S detail = loadDetail(item);
            if (cancelled) {
                return false;
            }
            // Items that share a key share one detail: for items A and B both keyed k, B's detail
            // overwrites A's, and both lines use it.
            details.put(keyOf(item), detail);
        }
        if (cancelled) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        appendHeader(source, text);
        if (cancelled) {
            return false;
        }
        appendItems(text, items, details);
        return finishText(text);
    }

    private StringBuilder appendItems(StringBuilder text, List<M> items, Map<String, S> details) {
        for (M item : items) {
            // Every item starts on a new line, so with no items the text is just the header.
            text.append("\n");
            appendItem(text, item, details.get(keyOf(item)));
        }
        return text;
    }
}
