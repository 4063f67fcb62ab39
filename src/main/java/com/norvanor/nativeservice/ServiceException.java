/*
 * Unchecked wrapper carrying a checked exception as its cause.
 */
package com.norvanor.nativeservice;

public final class ServiceException extends RuntimeException {
    public ServiceException(Exception exception) {
        super(exception);
    }
}
