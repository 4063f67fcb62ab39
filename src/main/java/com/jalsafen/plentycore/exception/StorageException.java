/*
 * Unchecked marker exception with no constructors of its own and no message or cause.
 */
package com.jalsafen.plentycore.exception;

public final class StorageException extends RuntimeException {
}
