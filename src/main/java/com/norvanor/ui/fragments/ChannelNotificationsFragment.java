/*
 * Shows channel notifications grouped by day in a single-column grid with sticky headers, and
 * marks them read while the screen is active. onCreateView observes the data model's notification
 * list and sets up the grid. It creates the adapter only once, fed by notificationSections.
 * notificationSections reads the current list field on each computation, so it follows a list that
 * is re-observed on view recreation. onResume, when the fragment is visible, and onPause turn the
 * adapter and refreshTask on and off together. refreshTask marks notifications read and switches
 * between the grid and the empty view. Clicking a row removes its notification and opens either
 * the channel preview or the post.
 */
package com.norvanor.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.chat.ChannelNotification;
import com.norvanor.chat.ChannelNotification.NotificationType;
import com.norvanor.chat.ApiClient;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.log.Logger;
import com.norvanor.ui.Section;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ChannelNotificationsFragment extends MonitoredFragment {
    /**
     * Set in onCreateView; the adapter and the click listeners read it.
     */
    Context context;
    private StickyHeaderGridAdapter<ChannelNotification, String, Long> adapter;
    private View dividerView;
    private View emptyView;
    private StickyGridHeadersGridView notificationGrid;
    private ObservableList<ChannelNotification> notificationsList;

    final class NotificationViewHolder {
        SquaredObservingImageView imageView;
        TextView titleText;
        ImageView deleteButton;

        private NotificationViewHolder() {
        }

        /**
         * The adapter creates holders through this constructor; the byte value is ignored.
         */
        NotificationViewHolder(byte b) {
            this();
        }
    }

    protected final class NotificationClickListener implements View.OnClickListener {
        private final ChannelNotification notification;

        public NotificationClickListener(ChannelNotification notification) {
            this.notification = notification;
        }

        @Override
        public final void onClick(View v) {
            // The notification is removed before it is opened, whether or not its data can be
            // read.
            ChannelUtil.removeNotification(this.notification.id);
            String channelUri = null;
            String postId = null;
            try {
                // A missing key is logged and leaves the remaining values null, and the navigation
                // below still runs.
                channelUri = this.notification.data.getString("channelUri");
                postId = this.notification.data.getString("postId");
            } catch (JSONException e) {
                Logger.error(e);
            }
            // Favorite-post notifications open the channel preview with no post given. All other
            // types open the referenced post.
            if (this.notification.type == NotificationType.FavoriteChannelPost) {
                ChannelUtil.openPreview(ChannelNotificationsFragment.this.context, channelUri, com.google.common.base.Optional.absent());
                return;
            }
            ChannelUtil.openChannelPost(ChannelNotificationsFragment.this.context, postId, channelUri, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logLifecycle("onCreateView", ChannelNotificationsFragment.class);
        this.context = inflater.getContext();
        View v = inflater.inflate(R.layout.fragment_channels_notifications, container, false);
        this.notificationsList = Alaskaki.getDataModel().observeChannelNotification();
        // The adapter survives view recreation, and only the new grid is attached to it.
        if (this.adapter == null) {
            this.adapter = new ChannelNotificationsAdapter(this, this.context, this.notificationSections, HandlerExecutor.createMainThreadExecutor());
        }
        this.notificationGrid = (StickyGridHeadersGridView) v.findViewById(R.id.notifications_grid);
        this.notificationGrid.setAdapter(this.adapter);
        this.adapter.setNumColumns(1);
        this.notificationGrid.setNumColumns(1);
        this.notificationGrid.setHorizontalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.contacts_grid_spacing));
        this.notificationGrid.setStickyHeaderIsTranscluent(true);
        this.emptyView = v.findViewById(R.id.notifications_none);
        // The empty view starts INVISIBLE, keeping its space, and the divider starts GONE
        // until refreshTask sets the real state.
        this.emptyView.setVisibility(View.INVISIBLE);
        this.dividerView = v.findViewById(R.id.channel_notification_fragment_main_divider);
        this.dividerView.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logLifecycle("onResume", ChannelNotificationsFragment.class);
        // Monitors start only while the fragment is visible. onCreateView must have run first,
        // because enableMonitors uses the adapter and refreshTask reads the list and views.
        if (isVisibleToUser()) {
            enableMonitors();
        }
    }

    @Override
    public void onPause() {
        // Monitors are stopped before the base class pauses.
        disableMonitors();
        super.onPause();
    }

    @Override
    public final void enableMonitors() {
        this.adapter.resume();
        this.refreshTask.start();
        // The new-notification flag is cleared in the data model's globals.
        Alaskaki.getDataModel().sendGlobalProperty("hasNewChannelNotification", Boolean.valueOf(false));
    }

    @Override
    public final void disableMonitors() {
        this.adapter.pause();
        this.refreshTask.stop();
        // Transient messages are dismissed when the screen stops monitoring.
        UiUtils.dismissTransientMessages();
    }

    @Override
    public final void refreshContent() {
        // The grid exists only after onCreateView, so an earlier call does nothing.
        if (this.notificationGrid != null) {
            this.notificationGrid.smoothScrollToPositionFromTop(0, 0);
        }
    }

    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Each evaluation sends a mark-as-read request stamped with the current time.
            Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ChannelMarkNotificationsAsRead(System.currentTimeMillis()));
            // Any notification shows the grid and divider. An empty list shows only the empty
            // view, with the grid removed from the layout.
            if (ChannelNotificationsFragment.this.notificationsList.get().size() > 0) {
                Logger.info("Notifications area: normal contacts");
                ChannelNotificationsFragment.this.emptyView.setVisibility(View.GONE);
                ChannelNotificationsFragment.this.dividerView.setVisibility(View.VISIBLE);
                ChannelNotificationsFragment.this.notificationGrid.setVisibility(View.VISIBLE);
                return;
            }
            Logger.info("Notifications area: zero mode");
            ChannelNotificationsFragment.this.emptyView.setVisibility(View.VISIBLE);
            ChannelNotificationsFragment.this.dividerView.setVisibility(View.GONE);
            ChannelNotificationsFragment.this.notificationGrid.setVisibility(View.GONE);
        }
    };
    // Groups notifications by the number of days since they arrived, newest first within each day.
    private final ReadOnlyDerivedList<Section<ChannelNotification, Long>> notificationSections = new ReadOnlyDerivedList<Section<ChannelNotification, Long>>() {
        @Override
        public final boolean isPending() {
            return false;
        }

        @Override
        protected final List<Section<ChannelNotification, Long>> compute() throws ObservableException {
            List<Section<ChannelNotification, Long>> sections = new ArrayList();
            long now = TimeFormatter.currentTimeMillis();
            for (ChannelNotification notification : (List<ChannelNotification>) ChannelNotificationsFragment.this.notificationsList.get()) {
                long daysAgo;
                long age = now - notification.timestamp;
                // The age in whole days: under one day gives 0 (today). For example, 3,600,000 ms
                // gives 0 and 90,000,000 ms gives 1. An age of zero or less, meaning a timestamp at
                // or after now, also gives 0.
                if (age > 0) {
                    daysAgo = age / 86400000;
                } else {
                    daysAgo = 0;
                }
                insertNotification(findOrCreateSection(daysAgo, sections), notification);
            }
            return sections;
        }

        // Skips past every item at least as new, so the section stays newest first and equal
        // timestamps keep their arrival order. For example, inserting 300 into 500, 300, 300, 100
        // lands at index 3.
        private void insertNotification(Section<ChannelNotification, Long> section, ChannelNotification notification) {
            Iterator it = section.items.iterator();
            int index = 0;
            while (it.hasNext() && ((ChannelNotification) it.next()).timestamp >= notification.timestamp) {
                index++;
            }
            section.items.add(index, notification);
        }

        // Sections are kept in ascending day order. The scan returns an exact match, or stops at
        // the first larger header and inserts the new section there. For example, days 3 into 0,
        // 2, 5 goes in at index 2, giving 0, 2, 3, 5.
        private Section<ChannelNotification, Long> findOrCreateSection(long daysAgo, List<Section<ChannelNotification, Long>> sections) {
            int index = 0;
            for (Section<ChannelNotification, Long> section : sections) {
                if (((Long) section.header).longValue() == daysAgo) {
                    return section;
                }
                if (((Long) section.header).longValue() > daysAgo) {
                    break;
                }
                index++;
            }
            Section<ChannelNotification, Long> newSection = new Section(Long.valueOf(daysAgo));
            sections.add(index, newSection);
            return newSection;
        }
    };
}
