/*
 * Observable holder for one list element: an integer loading state from ItemState plus the entity
 * value shown for that state. Reads through getValue register the item with DependencyTracker, and
 * each change of value notifies the registered observers. State changes through setState swap in a
 * new value whose existence flag follows the state via toTriState.
 */
package com.norvanor.d.a.list;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.Entity;
import com.norvanor.util.ElementInstantiator;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.TriState;

public final class ListItem<T extends Entity> implements Value {
    private final ObserverList listeners;
    /**
     * Public and written directly by ElementList, which skips the value rebuild that setState
     * performs.
     */
    public int state;
    private T value;
    private final Class<T> valueClass;

    /** Loading states of a list item. */
    public static final class ItemState {
        /**
         * As used by ElementList and ListRegistry: QUEUED waits in pendingIds, REQUESTED is in a
         * sent batch, LOADED holds service data, MISSING was not returned or was removed.
         */
        public static final int QUEUED = 1;
        public static final int REQUESTED = 2;
        public static final int LOADED = 3;
        public static final int MISSING = 4;
        private static final int[] VALUES = {QUEUED, REQUESTED, LOADED, MISSING};

        protected ItemState() {
        }
    }

    @Override
    public final Object get() throws ObservableException {
        return getValue();
    }

    public ListItem(int state, Class<T> valueClass, T value) {
        this.listeners = new ObserverList();
        this.state = state;
        this.value = value;
        this.valueClass = valueClass;
    }

    public ListItem(int state, Class<T> valueClass) {
        // Without a value a placeholder is built, e.g. state QUEUED yields an empty entity flagged
        // MAYBE.
        this(state, valueClass, createPlaceholder(state, valueClass));
    }

    public final T getValue() {
        DependencyTracker.recordDependency(this);
        return this.value;
    }

    public final void setState(int newState) {
        int oldState = this.state;
        if (newState != oldState) {
            this.state = newState;
            // MISSING discards the old data: the value becomes a fresh empty instance flagged NO.
            if (newState == ItemState.MISSING) {
                T newValue = (T) ElementInstantiator.newInstance(this.valueClass);
                newValue.setExists(TriState.NO);
                setValue(newValue);
                return;
            }
            // Other states keep the data but on a copy, so the old value object is left as it was
            // and setValue compares two separate objects.
            T newValue = (T) ((Entity) this.value.copy());
            newValue.setExists(toTriState(newState));
            setValue(newValue);
        }
    }

    public final boolean isLoaded() {
        // 3 is ItemState.LOADED.
        return this.state == 3;
    }

    @Override
    public final void addObserver(Observer listener) {
        this.listeners.addObserver(listener);
    }

    @Override
    public final void removeObserver(Observer listener) {
        this.listeners.removeObserver(listener);
    }

    public final void setValue(T newValue) {
        // Observers are notified only when ObjectUtil.areEqual reports a difference.
        if (!ObjectUtil.areEqual(this.value, newValue)) {
            this.value = newValue;
            this.listeners.notifyObservers();
        }
    }

    /**
     * LOADED maps to YES, MISSING to NO, and QUEUED, REQUESTED or any other number to MAYBE.
     */
    public static TriState toTriState(int itemState) {
        if (itemState == ItemState.LOADED) {
            return TriState.YES;
        }
        return itemState == ItemState.MISSING ? TriState.NO : TriState.MAYBE;
    }

    /** Creates an empty value whose existence flag matches the given state. */
    private static <T extends Entity> T createPlaceholder(int itemState, Class<T> cls) {
        T t = (T) ElementInstantiator.newInstance(cls);
        t.setExists(toTriState(itemState));
        return t;
    }
}
