/*
 * Checked exception for this package's crypto helpers, built from a message, a cause, or both, and
 * created only by package code.
 */
package com.norvanor.util.crypto;

final class CryptoException extends Exception {
    protected CryptoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    protected CryptoException(Throwable throwable) {
        super(throwable);
    }

    protected CryptoException(String detailMessage) {
        super(detailMessage);
    }
}
