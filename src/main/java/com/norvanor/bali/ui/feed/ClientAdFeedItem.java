/*
 * Wraps a locally loaded third-party ad record as a feed entry. Its feed type is mapped from the
 * record's ad type and it is ordered by the record's expiry value. It has no title, menu or open
 * action, and it claims every menu click.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.view.Menu;

import com.norvanor.ads.AdRecord;
import com.norvanor.log.Logger;

public final class ClientAdFeedItem extends FeedItem {
    public final AdRecord clientAd;

    public ClientAdFeedItem(AdRecord clientAd) {
        // The feed type has to be mapped by a static helper because it is needed before super
        // runs.
        super(toFeedItemType(clientAd), clientAd.expiresAt);
        this.clientAd = clientAd;
    }

    private static FeedItemType toFeedItemType(AdRecord clientAd) {
        switch (clientAd.adType) {
            case FACEBOOK_NATIVE_AD:
                return FeedItemType.FACEBOOK_NATIVE_AD;

            case ADMOB_NATIVE_CONTENT:
                return FeedItemType.ADMOB_NATIVE_CONTENT;

            case ADMOB_NATIVE_APP_INSTALL:
                return FeedItemType.ADMOB_NATIVE_APP_INSTALL;

            case ADMOB_BANNER:
                return FeedItemType.ADMOB_BANNER;

            case INMOBI_BANNER_AD:
                return FeedItemType.INMOBI_BANNER_AD;

            case INMOBI_NATIVE_STREAM:
                return FeedItemType.INMOBI_NATIVE_STREAM;

            case INMOBI_NATIVE_STRAND:
                return FeedItemType.INMOBI_NATIVE_STRAND;

            default:
                // An ad type outside this list is logged and leaves the item with a null feed
                // type.
                Logger.error("Unexpected clientAd type:" + clientAd.adType);
                return null;
        }
    }

    @Override
    public final String getKey() {
        return clientAd.adId;
    }

    @Override
    public final String getTitle(Activity activity) {
        // An empty title, never null.
        return "";
    }

    @Override
    public final void open(Activity activity) {
    }

    @Override
    public final Integer[] getMenuResIds() {
        // An empty array and a prepareMenu that adds nothing, so these items get no menu items.
        return new Integer[0];
    }

    @Override
    public final void prepareMenu(Menu prepareMenu, Activity activity) {

    }

    @Override
    public final boolean onMenuItemClicked(int itemId, Activity activity) {
        // Every id is reported as handled, even though no action is taken.
        return true;
    }

    @Override
    public final long toSeconds(long timestamp) {
        return timestamp;
    }

    public final AdRecord getClientAd() {
        return clientAd;
    }
}
