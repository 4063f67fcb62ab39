/*
 * Reports ad impression events for ad-type feed items that come into view, at most one per item
 * key between calls to start(). evaluate() reads the first and last visible positions from
 * ListVisibilityTracker, recording it as a dependency of the monitor, then walks that range
 * through UpdatesAdapter. Keys already reported live in trackedItemIds, which start() empties.
 * Promotion-backed items and client ad items build the same "BBMFeeds::ads::get" event with
 * different ad ids and service ids.
 */
package com.norvanor.feeds;

import android.os.Handler;
import android.os.Looper;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.ads.AdRecord;
import com.norvanor.ads.Promotion;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.feed.AdFeedItem;
import com.norvanor.bali.ui.feed.ClientAdFeedItem;
import com.norvanor.bali.ui.feed.FeedItem;
import com.norvanor.bali.ui.feed.FeedItemType;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.ui.adapters.UpdatesAdapter;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TaskExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdImpressionTask extends ObservableMonitor {

    private final EventTracker tracker;
    private final ListVisibilityTracker visibleRange;
    private final UpdatesAdapter adapter;

    /**
     * Keys of items already reported; checked and filled inside evaluate and reset on start.
     */
    private Set<String> trackedItemIds = new HashSet<>();

    private AdImpressionTask(TaskExecutor executor, ListVisibilityTracker visibleRange, EventTracker tracker,
                             UpdatesAdapter adapter) {
        super(AdImpressionTask.class.getSimpleName(), executor, 0L);
        this.visibleRange = visibleRange;
        this.tracker = tracker;
        this.adapter = adapter;
    }

    /**
     * Evaluations run on a Handler bound to the constructing thread's Looper, so this must be
     * built on a thread that has one.
     */
    public AdImpressionTask(ListVisibilityTracker visibleRange, EventTracker tracker,
                            UpdatesAdapter adapter) {
        this(new HandlerExecutor(new Handler(Looper.myLooper())), visibleRange, tracker, adapter);
    }

    @Override
    protected final void evaluate() throws ObservableException {
        // Recorded before each read of visibleRange so the monitor treats both fields as inputs of
        // this evaluation.
        DependencyTracker.recordDependency(visibleRange);
        int startIndex = visibleRange.firstVisible;
        DependencyTracker.recordDependency(visibleRange);
        int endIndex = visibleRange.lastVisible;

        // pre evaluate
        if (isValidPosition(startIndex) && isValidPosition(endIndex)) {
            // lets only evaluate ads
            for (int index = startIndex; index <= endIndex; index++) {
                FeedItem item = (FeedItem) adapter.getItem(index);

                // Nine feed item types count as ads; anything else, a null item, or a key already
                // in the set is ignored.
                boolean bbmAdHasNotBeenTracked = item != null && item.type != null
                        && (item.type == FeedItemType.AD
                        || item.type == FeedItemType.FEATUREDCHANNEL
                        || item.type == FeedItemType.ADMOB_NATIVE_APP_INSTALL
                        || item.type == FeedItemType.ADMOB_NATIVE_CONTENT
                        || item.type == FeedItemType.ADMOB_BANNER
                        || item.type == FeedItemType.FACEBOOK_NATIVE_AD
                        || item.type == FeedItemType.INMOBI_BANNER_AD
                        || item.type == FeedItemType.INMOBI_NATIVE_STREAM
                        || item.type == FeedItemType.INMOBI_NATIVE_STRAND)
                        && !trackedItemIds.contains(item.getKey());

                if (bbmAdHasNotBeenTracked) {
                    // The key is recorded before the class check, so an item that passes the type
                    // filter but is neither AdFeedItem nor ClientAdFeedItem is marked tracked
                    // without an event.
                    trackedItemIds.add(item.getKey());

                    if (item instanceof AdFeedItem) {
                        Promotion ad = ((AdFeedItem) item).ad;
                        HashMap<String, Object> params = FeedsTrackerEvents.createBaseParams();
                        params.put("ads_id", ad.id);
                        params.put("ads_service_id", "BBM");
                        BBMEvent.Builder builder = new BBMEvent.Builder();
                        builder.eventName = "BBMFeeds::ads::get";
                        builder.customProperties = params;
                        tracker.initialize(builder.build());

                    } else if (item instanceof ClientAdFeedItem) {
                        AdRecord clientAd = ((ClientAdFeedItem) item).clientAd;
                        HashMap<String, Object> params = FeedsTrackerEvents.createBaseParams();
                        params.put("ads_id", clientAd.adId);
                        // map the client ad type to the tracked ad service id
                        String serviceId;
                        // Any ad type not listed below is reported with the service id UNKNOWN.
                        switch (clientAd.adType) {
                            case ADMOB_NATIVE_CONTENT:
                                serviceId = "ADMOB_NATIVE";
                                break;
                            case ADMOB_NATIVE_APP_INSTALL:
                                serviceId = "ADMOB_NATIVE_APP";
                                break;
                            case ADMOB_BANNER:
                                serviceId = "ADMOB_BANNER";
                                break;
                            case FACEBOOK_NATIVE_AD:
                                serviceId = "FACEBOOK";
                                break;
                            case INMOBI_NATIVE_STREAM:
                                serviceId = "IN_MOBI_NATIVE";
                                break;
                            case INMOBI_NATIVE_STRAND:
                                serviceId = "IN_MOBI_STRAND";
                                break;
                            default:
                                serviceId = "UNKNOWN";
                                break;
                        }
                        params.put("ads_service_id", serviceId);
                        BBMEvent.Builder builder = new BBMEvent.Builder();
                        builder.eventName = "BBMFeeds::ads::get";
                        builder.customProperties = params;
                        // Marks the event as coming from a client ad, the one difference from the
                        // promotion branch apart from the ids.
                        builder.isClientAd = true;
                        tracker.initialize(builder.build());
                    }
                }
            }
        }
    }

    private boolean isValidPosition(int position) {
        // Valid positions run from 0 to getCount() - 1; an empty adapter has none.
        return position >= 0 && position < adapter.getCount();
    }

    @Override
    public final void start() {
        // Emptied before restarting so ads seen in an earlier session are reported again.
        trackedItemIds.clear();
        super.start();
    }

    @Override
    public final void stop() {
        if (trackedItemIds.size() > 0) {
            trackedItemIds.size();
            tracker.initialize(new BBMEvent.Builder().build());
        }

        super.stop();
    }

}
