package com.norvanor.util;

/**
 * Remembers the app's package name, set by the first screen or service that starts.
 */
public final class PackageUtil {
    private static volatile String packageName;

    private PackageUtil() {
    }

    public static void initialize(String name) {
        packageName = name;
    }

    public static void setPackageName(String name) {
        initialize(name);
    }
}
