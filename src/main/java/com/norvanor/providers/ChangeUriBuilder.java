package com.norvanor.providers;

import android.net.Uri;

/**
 * Builds the URI to notify for a change of the conversation list.
 */
public interface ChangeUriBuilder {
    /**
     * Unknown is the idle state between notifications; One means exactly one list position
     * changed.
     */
    enum ChangeType {
        Unknown,
        Full,
        One
    }
    Uri buildUri(ChangeType type, ConversationListItem item);
}
