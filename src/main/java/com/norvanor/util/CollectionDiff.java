/*
 * Compares two collections by a caller-supplied string key and sorts the items into added, changed
 * and removed sets. Items that share a key are compared with equals to decide whether they
 * changed.
 */
package com.norvanor.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class CollectionDiff
{
    public static <T> DiffResult<T> diff(final Collection<T> newCollection, final Collection<T> oldCollection, final KeyFunction<T> keyFunction)
    {
        final DiffResult<T> diffResult = new DiffResult<>(new HashSet<T>(), new HashSet<T>());
        final Map<String, T> oldMap = new HashMap<>();

        for (final T obj : oldCollection)
        {
            // When several old items share a key, the last one wins and the others appear in no
            // result set.
            oldMap.put(keyFunction.extractKey(obj), obj);
        }

        for (final T obj : newCollection)
        {
            final String key = keyFunction.extractKey(obj);
            final T matchingObj = oldMap.get(key);
            if (matchingObj != null)
            {
                if (!obj.equals(matchingObj))
                {
                    // The old item, not the new one, is recorded as changed.
                    diffResult.changed.add(matchingObj);
                }
                // Dropping the key leaves only unmatched old items in the map, and a second new
                // item with the same key then counts as added. Example: old {a1, b2} and new {a1',
                // c3} give changed {a1}, added {c3}, removed {b2}.
                oldMap.remove(key);
            }
            else
            {
                diffResult.added.add(obj);
            }
        }

        diffResult.removed = new HashSet<>(oldMap.values());

        return diffResult;
    }

    public interface KeyFunction<T>
    {
        String extractKey(T t);
    }

    public static final class DiffResult<T>
    {
        public Collection<T> added;
        public Collection<T> changed;
        public Collection<T> removed;

        /**
         * Leaves all three sets null.
         */
        public DiffResult()
        {
        }

        /**
         * removed stays null until diff fills it from the leftover map.
         */
        public DiffResult(final Collection<T> added, final Collection<T> changed)
        {
            this.removed = null;
            this.added = added;
            this.changed = changed;
        }
    }
}
