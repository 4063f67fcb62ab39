/*
 * A set whose elements are held weakly through a WeakHashMap with one shared marker value, so an
 * element drops out once nothing else reaches it; add rejects null, and iteration walks the live
 * key set.
 */
package com.norvanor.util;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.WeakHashMap;

public final class WeakHashSet<T> implements Iterable<T> {
  private static final Object PRESENT = new Object();
  public final WeakHashMap<T, Object> items;

  public WeakHashSet() {
    this((byte) 0);
  }

  private WeakHashSet(byte b) {
    items = new WeakHashMap<>(0);
  }

  public final void add(T t) {
    Preconditions.checkNotNull(t);
    items.put(t, PRESENT);
  }

  public final void remove(T t) {
    items.remove(t);
  }

  @Override
  public final Iterator<T> iterator() {
    return items.keySet().iterator();
  }

}
