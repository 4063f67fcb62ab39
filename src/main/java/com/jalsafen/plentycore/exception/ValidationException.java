/*
 * Unchecked exception type with no fields or constructors, so it carries no message.
 */
package com.jalsafen.plentycore.exception;

public final class ValidationException extends RuntimeException {
}
