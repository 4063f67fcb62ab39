package com.norvanor.chat.core.filter;

import com.norvanor.chat.core.Entity;

import java.util.ArrayList;

/**
 * A list of elements that can also be looked up by each element's key. By default the key of an
 * entity is its id.
 */
public class KeyIndex<E> extends ArrayList<E> {
    public Object keyOf(Object element) {
        return ((Entity) element).getId();
    }

    /** -1 when no element has the key. */
    public final int indexOfKey(Object key) {
        for (int i = 0; i < size(); i++) {
            Object elementKey = keyOf(get(i));
            if (key == null ? elementKey == null : key.equals(elementKey)) {
                return i;
            }
        }
        return -1;
    }

    public final Object getByKey(Object key) {
        int index = indexOfKey(key);
        return index == -1 ? null : get(index);
    }
}
