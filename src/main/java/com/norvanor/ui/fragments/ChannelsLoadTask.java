/*
 * Fills the featured-channels grid of a DiscoverChannelsFragment from the data model's
 * featured-channel list each time this monitor evaluates. It reads and writes the fragment's
 * package-visible state directly: it stores the observed list in channelsSource, inflates tiles
 * into channelsGrid, binds each one through bindChannel and starts the featured posts observer.
 * Tile sizes come from the screen width. Tiles go into a plain three-column grid, or in portrait
 * into four-row blocks of six tiles.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedChannel;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.views.ChannelPostsView;
import com.norvanor.util.TriState;

import java.util.List;

final class ChannelsLoadTask extends ObservableMonitor {
    /**
     * Owning fragment whose package-visible fields this task reads and replaces without accessors.
     */
    private final DiscoverChannelsFragment fragment;

    ChannelsLoadTask(DiscoverChannelsFragment fragment) {
        super((byte) 0);
        this.fragment = fragment;
    }

    /**
     * Runs on every evaluation of the monitor; channelsSource is replaced each time, and the
     * fragment's click listener reads whatever list was stored last.
     */
    @Override
    protected final void evaluate() throws ObservableException {
        this.fragment.channelsSource = this.fragment.dataManager.observeFeaturedChannel();
        // Tiles are built or rebound only while isLoaded() reports false; otherwise the grid is
        // left as it is.
        if (!this.fragment.channelsSource.isLoaded()) {
            List<FeaturedChannel> featured = this.fragment.channelsSource.get();
            boolean foundOne = false;
            // At most 15 entries are shown and any further featured channels are ignored. Index i
            // is both the list position and the grid child index, which the click listener relies
            // on to map a tapped tile back to its channel.
            for (int i = 0; i < Math.min(15, featured.size()); i++) {
                FeaturedChannel featuredModel = featured.get(i);
                View channelView = this.fragment.channelsGrid.getChildAt(i);
                Channel channel = Alaskaki.getDataModel().getChannel(featuredModel.uri);
                // Only channels whose featured flag is set get a tile. A missing child at index i
                // means a new tile is inflated; an existing child is just rebound with fresh data.
                if (channel.featured && channelView == null) {
                    GridLayout vg = this.fragment.channelsGrid;
                    View view = LayoutInflater.from(this.fragment.context).inflate(R.layout.list_item_featured_channel_grid, vg, false);
                    DisplayMetrics metrics = this.fragment.getResources().getDisplayMetrics();
                    // Example: widthPixels 1080 with 24 px padding on each side gives width 1032
                    // and cellWidth 344, while cellHeight uses the unpadded width and is 360.
                    int width = metrics.widthPixels - (this.fragment.channelsGrid.getPaddingLeft() + this.fragment.channelsGrid.getPaddingRight());
                    int cellWidth = width / 3;
                    int cellHeight = metrics.widthPixels / 3;
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    Activity activity = this.fragment.getActivity();
                    // Without an activity the plain three-column layout is used as well. Example:
                    // i = 7 gives row 2, column 1.
                    if (activity == null || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.rowSpec = GridLayout.spec((int) Math.floor((double) (((float) i) / 3.0f)), 1);
                        layoutParams.columnSpec = GridLayout.spec(i % 3, 1);
                    } else {
                        // Portrait: every six channels form a block of two large and four small tiles.
                        int row = (int) Math.floor((double) (((float) i) / 6.0f)) * 4;
                        // Example: i = 7 gives row 4 and case 1. Within each block, tile 0 covers
                        // rows 0–1 and columns 0–1, tiles 1 and 2 fill column 2 beside it, tiles 3
                        // and 4 fill column 0 of rows 2–3, and tile 5 covers rows 2–3 and columns
                        // 1–2.
                        switch (i % 6) {
                            case 0:
                                layoutParams.rowSpec = GridLayout.spec(row, 2);
                                layoutParams.columnSpec = GridLayout.spec(0, 2);
                                // A large tile is square and as wide as two cells: with width 1032
                                // and cellWidth 344 it becomes 688 by 688.
                                cellWidth = width - cellWidth;
                                cellHeight = cellWidth;
                                break;
                            case 1:
                                layoutParams.rowSpec = GridLayout.spec(row, 1);
                                layoutParams.columnSpec = GridLayout.spec(2, 1);
                                // Small tiles keep cellWidth and take half the large tile's
                                // height, 344 in the example, so two stacked small tiles match one
                                // large tile.
                                cellHeight = (width - cellWidth) / 2;
                                break;
                            case 2:
                                layoutParams.rowSpec = GridLayout.spec(row + 1, 1);
                                layoutParams.columnSpec = GridLayout.spec(2, 1);
                                cellHeight = (width - cellWidth) / 2;
                                break;
                            case 3:
                                layoutParams.rowSpec = GridLayout.spec(row + 2, 1);
                                layoutParams.columnSpec = GridLayout.spec(0, 1);
                                cellHeight = (width - cellWidth) / 2;
                                break;
                            case 4:
                                layoutParams.rowSpec = GridLayout.spec(row + 3, 1);
                                layoutParams.columnSpec = GridLayout.spec(0, 1);
                                cellHeight = (width - cellWidth) / 2;
                                break;
                            case 5:
                                layoutParams.rowSpec = GridLayout.spec(row + 2, 2);
                                layoutParams.columnSpec = GridLayout.spec(1, 2);
                                cellWidth = width - cellWidth;
                                cellHeight = cellWidth;
                                break;
                        }
                    }
                    // bindChannel later reads these params to size the avatar request, so they
                    // must be set before it is called.
                    layoutParams.width = cellWidth;
                    layoutParams.height = cellHeight;
                    view.setLayoutParams(layoutParams);
                    Paint mTextPaint = new Paint();
                    mTextPaint.setTypeface(Typeface.DEFAULT);
                    mTextPaint.setTextSize(((TextView) view.findViewById(R.id.channel_name)).getTextSize());
                    ((ObservingImageView) view.findViewById(R.id.channel_avatar)).setLimitedLengthAnimation(false);
                    view.findViewById(R.id.channel_name_overlay).setMinimumHeight(this.fragment.overlayMinHeight);
                    // addView throws when the index exceeds the child count; when this check fails
                    // the tile is still bound but is not attached on this pass.
                    if (this.fragment.channelsGrid.getChildCount() >= i) {
                        this.fragment.channelsGrid.addView(view, i);
                    }
                    view.setOnClickListener(this.fragment.channelClickListener);
                    this.fragment.bindChannel(view, channel);
                    foundOne = true;
                } else if (channel.featured) {
                    this.fragment.bindChannel(channelView, channel);
                    foundOne = true;
                }
            }
            // The featured posts observer is started once at least one channel was bound, and only
            // if it is not already running.
            if (foundOne) {
                ChannelPostsView channelPostsView = this.fragment.featuredView;
                if (!channelPostsView.observer.running) {
                    channelPostsView.observer.start();
                }
            }
        }
    }
}
