/*
 * Sub-menus that can accompany a screen view, sent lowercased as sub_menu.
 */
package com.norvanor.adapters.trackers

internal enum class SubMenu {
    ALL,
    GROUPS,
    CONTACTS,
    CHANNELS
}
