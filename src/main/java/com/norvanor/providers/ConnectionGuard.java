package com.norvanor.providers;

/**
 * Authorizes access to the data provided by this provider.
 *
 * authorize* will throw SecurityException if access is denied.
 */
public interface ConnectionGuard {
    /**
     * Returning normally means access is allowed; denial is signalled only by the exception.
     */
    void authorizeRead() throws SecurityException;
    void authorizeWrite() throws SecurityException;
}
