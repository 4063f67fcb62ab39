/*
 * Unchecked exception type that declares no constructors, so it carries no message.
 */
package com.jalsafen.plentycore.exception;

public final class ConfigException extends RuntimeException {
}
