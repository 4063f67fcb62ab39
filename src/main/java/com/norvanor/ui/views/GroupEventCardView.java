/*
 * Fills a group card with rows for upcoming events and keeps them current while the view is
 * attached. Attaching starts refreshTask and detaching stops it. Each evaluation clears the
 * container and any queued row runnables. It then posts one EventItemRunnable per existing event,
 * up to CardView.defaultColumns. Each runnable inflates and adds its row later, from the
 * container's message queue. Tapping a row opens that event's details, and onViewMore opens the
 * group's full events list.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.GroupEventsUpcomingEntity;
import com.norvanor.ui.activities.GroupEventDetailsActivity;
import com.norvanor.ui.activities.GroupEventsActivity;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;

import java.util.concurrent.TimeUnit;

/**
 * Group card that lists upcoming group events, up to CardView.defaultColumns of them, with
 * a link to the full list.
 */
public final class GroupEventCardView extends GroupCardView {
    /**
     * Fetched on the first evaluation that finds it null, then reused by later evaluations.
     */
    private DerivedList<GroupEventsUpcomingEntity> events;

    public GroupEventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupEventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupEventCardView(Context context) {
        super(context);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips start when the monitor is already running, so attaching again does not start it
        // twice.
        if (!refreshTask.running) {
            refreshTask.start();
        }
        title.setText(R.string.group_lobby_events);
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Pairs with the start in onAttachedToWindow; the monitor is stopped before the superclass
        // handles the detach.
        refreshTask.stop();
        super.onDetachedFromWindow();
    }

    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() throws ObservableException {
            if (events == null) {
                events = Alaskaki.getUiModels().getGroupEvents(getGroupUri());
            }

            // With no events, the count shows 0 and queued row runnables are removed, so no row is
            // added after the container is cleared.
            if (events == null || events.getItems().isEmpty()) {
                titleNum.setText("0");
                for (final Runnable runnable : runnables) {
                    container.removeCallbacks(runnable);
                }
                container.removeAllViews();
                viewMoreButton.setVisibility(View.GONE);
                return;
            } else {
                setVisibility(View.VISIBLE);
            }

            final String eventsSize = String.valueOf(events.size());
            final int dueEventsSize = CardView.defaultColumns;

            // Old rows are removed and queued runnables are cancelled before new ones are posted,
            // so a repeated evaluation does not add duplicate rows.
            container.removeAllViews();

            if (!runnables.isEmpty()) {
                for (final Runnable runnable : runnables) {
                    container.removeCallbacks(runnable);
                }
            }

            int size = 0;
            // Only events that exist (YES) become rows, and the loop stops at the limit.
            // Each row is inflated later, in a runnable posted to the container.
            for (final GroupEventsUpcomingEntity event : events.getItems()) {
                // Items marked NO or with unknown existence get no row and do not count toward the
                // limit.
                if (event.exists != TriState.YES) {
                    continue;
                }

                final EventItemRunnable eventItemRunnable = new EventItemRunnable(event);
                runnables.add(eventItemRunnable);
                container.post(eventItemRunnable);
                size++;
                if (size == dueEventsSize) {
                    break;
                }
            }

            // The title counts every item in the list, including those skipped above, while only
            // existing events become rows.
            titleNum.setText(eventsSize);
            // View-more appears only when the list holds more items than the row limit; for
            // example, with a limit of 3 and 5 events it is shown.
            viewMoreButton.setVisibility(events.size() > dueEventsSize ? View.VISIBLE : View.GONE);
        }
    };


    @Override
    protected final void onViewMore() {
        final Context ctx = getContext();

        // Without a context or a group uri there is nothing to open.
        if (ctx == null || TextUtils.isEmpty(getGroupUri())) {
            return;
        }

        Intent intent = new Intent(ctx, GroupEventsActivity.class);
        intent.putExtra("groupUri", getGroupUri());
        // REORDER_TO_FRONT brings an already running GroupEventsActivity forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }

    private final class EventItemRunnable implements Runnable {
        private GroupEventsUpcomingEntity event;

        public EventItemRunnable(GroupEventsUpcomingEntity event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (events != null) {
                // Requires the view's context to be an Activity; the row takes its layout params
                // from container but is attached only by the addView at the end.
                View item = ((Activity) getContext()).getLayoutInflater()
                        .inflate(R.layout.profile_card_view_common_item, container, false);
                ImageView icon = (ImageView) item.findViewById(R.id.card_view_icon);
                TextView name = (TextView) item.findViewById(R.id.card_view_title);
                TextView description = (TextView) item.findViewById(R.id.card_view_subtitle);
                View divider = item.findViewById(R.id.card_view_item_divider);
                // Divider visibility is decided when the row is built, from the total event count
                // and the number of rows already added.
                divider.setVisibility(isAllowed(events.size(), container.getChildCount()) ? View.VISIBLE : View.GONE);

                icon.setImageResource(com.norvanor.R.drawable.ic_events_card);
                name.setText(event.subject);
                // Event start and end are in seconds and are converted to milliseconds for
                // formatTimeRange.
                description.setText(TimeFormatter.formatTimeRange(getContext(), TimeUnit.SECONDS.toMillis(event.start), TimeUnit.SECONDS.toMillis(event.end)));
                item.setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The details screen gets both the event uri and the group uri.
                                Intent intent = new Intent(getContext(), GroupEventDetailsActivity.class);
                                intent.putExtra("eventUri", event.uri);
                                intent.putExtra("groupUri", getGroupUri());
                                getContext().startActivity(intent);
                            }
                        });
                container.addView(item);
            }
        }
    }
}
