/*
 * An unchecked exception that a computation throws to end early; DependencyTracker.track swallows
 * it.
 */
package com.norvanor.async;

public final class ObservableException extends RuntimeException
{
}
