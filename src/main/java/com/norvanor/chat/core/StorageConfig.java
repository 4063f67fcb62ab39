package com.norvanor.chat.core;

import com.norvanor.d.a.list.ListItem;

/**
 * Told of every item a list creates or loads, so that it can be kept beyond the session.
 */
public interface StorageConfig {
    void onItemUpdated(ListItem item);
}
