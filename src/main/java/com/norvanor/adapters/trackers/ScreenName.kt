/*
 * Lists the screens a view can be tracked for; sent lowercased as screen_name.
 */
package com.norvanor.adapters.trackers

internal enum class ScreenName {
    CHATS,
    CONTACTS,
    FEEDS,
    ME
}
