/*
 * Groups message list view types into the incoming and outgoing variants of large text and of
 * asset large text, with one check for each.
 */
package com.norvanor.ui.activities.helpers;

import com.norvanor.ui.adapters.MessageListAdapter.ViewType;

public final class MessageViewTypes {
    public static boolean isAssetLargeText(ViewType type) {
        return type == ViewType.ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_INCOMING || type == ViewType.ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_OUTGOING;
    }

    public static boolean isLargeText(ViewType type) {
        return type == ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_INCOMING || type == ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING;
    }
}
