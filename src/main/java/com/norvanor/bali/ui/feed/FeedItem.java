/*
 * Base for feed entries: each has a type, a sort time and an expanded flag, plus abstract hooks
 * for the key, title, opening and menu handling.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.view.Menu;

import com.norvanor.feeds.FeedsConfig;

public abstract class FeedItem {
    public final FeedItemType type;
    public final long sortTime;
    private boolean expanded = FeedsConfig.isImageExpanded() && FeedsConfig.getImageExpandState().equals(FeedsConfig.ImageExpandState.EXPANDED);

    public FeedItem(FeedItemType type, String timestamp) {
        this(type, UpdateItemHelper.parseTimestamp(timestamp));
    }

    public FeedItem(FeedItemType type, long timestamp) {
        this.type = type;
        // With millisecond timestamps enabled the raw value is kept. Otherwise the subclass's
        // toSeconds runs here, before any subclass field is assigned.
        if (FeedsConfig.isMsTimestampsEnabled()) {
            this.sortTime = timestamp;
        } else {
            this.sortTime = toSeconds(timestamp);
        }
    }

    public final FeedItemType getType() {
        return type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Called from the constructor, so implementations must not rely on their own fields.
     */
    public abstract long toSeconds(long timestamp);

    public abstract String getKey();

    public abstract void open(Activity activity);

    public abstract Integer[] getMenuResIds();

    public abstract String getTitle(Activity activity);

    public abstract void prepareMenu(Menu menu, Activity activity);

    public abstract boolean onMenuItemClicked(int itemId, Activity activity);

}
