package com.norvanor.chat.http;

import com.norvanor.chat.core.StorageConfig;
import com.norvanor.d.a.list.ListItem;

/**
 * The default StorageConfig the component hands to the lists: it keeps nothing beyond the
 * session, so an item lives only as long as its list holds it.
 */
public class DefaultHttpClient implements StorageConfig {
    @Override
    public void onItemUpdated(ListItem item) {
    }
}
