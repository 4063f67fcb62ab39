/*
 * Single-method contract turning a T into an R.
 */
package com.norvanor.util;

public interface Transformer<T, R> {
    R transform(T t);
}
