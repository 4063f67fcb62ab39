package com.norvanor.util;

/**
 * Makes a new, empty element of a list's element class through its no-argument constructor.
 */
public final class ElementInstantiator {
    private ElementInstantiator() {
    }

    public static <T> T newInstance(Class<T> elementClass) {
        try {
            return elementClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot make an element of " + elementClass.getName(), e);
        }
    }
}
