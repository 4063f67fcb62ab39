package com.norvanor.net.error;

/**
 * Common interface for classes that report whether they are available.
 */
public interface Availability {
    /**
     * @return True if available.
     */
    boolean isAvailable();
}
