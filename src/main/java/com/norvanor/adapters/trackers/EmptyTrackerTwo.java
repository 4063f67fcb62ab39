/*
 * Declares a final class with no members or behaviour.
 */
package com.norvanor.adapters.trackers;

final public class EmptyTrackerTwo {
}
