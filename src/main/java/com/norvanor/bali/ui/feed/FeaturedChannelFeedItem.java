/*
 * Feed entry for a set of featured channels. Opening it starts the channels main screen, it offers
 * no menu, and its sort time is the given timestamp unchanged.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.norvanor.R;
import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.chat.core.Entity;

import java.util.List;

public final class FeaturedChannelFeedItem extends FeedItem {
    public final List<Entity> channels;

    public FeaturedChannelFeedItem(List<Entity> channels, long timestamp) {
        super(FeedItemType.FEATUREDCHANNEL, timestamp);
        this.channels = channels;
    }

    @Override
    public final String getKey() {
        // The key is the list's string form, so two items with equal channel lists get the same
        // key.
        return channels.toString();
    }

    @Override
    public final void open(Activity activity) {
        activity.startActivity(new Intent(activity, ChannelsMainActivity.class));
    }

    @Override
    public final Integer[] getMenuResIds() {
        return null;
    }

    @Override
    public final String getTitle(Activity activity) {
        return activity.getResources().getString(R.string.update_popular_channels_title);
    }

    @Override
    public final void prepareMenu(Menu menu, Activity activity) {
    }

    @Override
    public final boolean onMenuItemClicked(int itemId, Activity activity) {
        // Reports every id as handled, although getMenuResIds supplies no menu.
        return true;
    }

    @Override
    public final long toSeconds(long timestamp) {
        return timestamp;
    }

    public final List<Entity> getChannels() {
        return channels;
    }
}
