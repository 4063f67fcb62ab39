/*
 * Marker interface with no methods, plus an empty implementation.
 */
package com.norvanor.ui.messages;

public interface EmptyMessageMarker {

    /**
     * No-op implementation.
     */
    final class NoOpMarker implements EmptyMessageMarker {
    }

}
