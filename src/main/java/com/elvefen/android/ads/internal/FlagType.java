package com.elvefen.android.ads.internal;

/**
 * Typed flag reference; each nested class fixes the value type.
 *
 * @param <T> the type of value held by the flag.
 */
public abstract class FlagType<T> {
    /**
     * These empty subclasses only fix the value type; they add no fields or behaviour.
     */
    public static class BooleanFlag extends FlagType<Boolean> { }
    public static class IntegerFlag extends FlagType<Integer> { }
    public static class LongFlag extends FlagType<Long> { }
    public static class StringFlag extends FlagType<String> { }
}
