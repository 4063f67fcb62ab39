/*
 * Null-tolerant equality checks: each object or string form forwards to areEqual, and each
 * primitive form compares its two values directly.
 */
package com.norvanor.util;

/**
 * Null-safe equality checks.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static boolean areEqual(Object a, Object b) {
        // Both null gives true and one null gives false; otherwise a.equals(b) decides, so a's
        // class sets the rule when the types differ.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean stringsEqual(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean booleansEqual(boolean a, boolean b) {
        return a == b;
    }

    public static boolean intsEqual(int a, int b) {
        return a == b;
    }

    public static boolean longsEqual(long a, long b) {
        return a == b;
    }

    public static boolean doublesEqual(double a, double b) {
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return Double.compare(a, b) == 0;
    }
}
