package com.norvanor.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.feed.AdFeedItem;
import com.norvanor.bali.ui.feed.ContactFeedItem;
import com.norvanor.bali.ui.feed.FeedItem;
import com.norvanor.bali.ui.feed.GroupFeedItem;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.FeedMessage;
import com.norvanor.d.text.DerivedList;
import com.norvanor.feeds.FeedsTrackerEvents;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.util.AdWebViewPool;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The list of recent updates: contact, group, channel, featured-channel and ad items from one of
 * the feed loaders, keyed by each item's key. A row shows the item's title and opens the item on a
 * tap. Ad items seen on screen wait in pendingAdFeedItems until the fragment sends them.
 */
public class UpdatesAdapter extends ObservableValueAdapter<FeedItem, String> {

    /**
     * Tells the rows whether the feed is on screen, so videos play only while it is.
     */
    public interface VisibilityChecker {
        boolean isFeedVisible();
    }

    public final Activity activity;
    final EventTracker tracker;
    final LegacyImageLoader avatarLoader;
    final ImageCache imageFilter;
    final AdWebViewPool adWebViewPool;
    final boolean refreshOnBind;
    final ListVisibilityTracker visibleRange;
    final VisibilityChecker visibilityChecker;
    /**
     * Ad id to the keys of the feed items it was shown beside.
     */
    public HashMap<String, ArrayList<String>> pendingAdFeedItems = new HashMap<>(32);
    /**
     * Ids of the contact updates already reported, so each is reported once.
     */
    private final HashSet<String> trackedContactUpdates = new HashSet<>();

    public UpdatesAdapter(DerivedList<FeedItem> loader, Activity activity, LegacyImageLoader avatarLoader, ImageCache imageFilter,
            AdWebViewPool adWebViewPool, boolean refreshOnBind, ListVisibilityTracker visibleRange,
            VisibilityChecker visibilityChecker, EventTracker tracker) {
        super(loader);
        this.activity = activity;
        this.avatarLoader = avatarLoader;
        this.imageFilter = imageFilter;
        this.adWebViewPool = adWebViewPool;
        this.refreshOnBind = refreshOnBind;
        this.visibleRange = visibleRange;
        this.visibilityChecker = visibilityChecker;
        this.tracker = tracker;
    }

    @Override
    protected String getKey(FeedItem item) {
        return item.getKey();
    }

    @Override
    public int getViewTypeCount() {
        return com.norvanor.bali.ui.feed.FeedItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = getItem(position);
        return item == null ? 0 : item.type.ordinal();
    }

    @Override
    protected View createView(int position, View convertView, ViewGroup parent) {
        return LayoutInflater.from(this.activity).inflate(R.layout.list_item_updates_feed, parent, false);
    }

    @Override
    protected void bindView(View view, final FeedItem item) throws ObservableException {
        ((TextView) view.findViewById(R.id.updates_feed_title)).setText(item.getTitle(this.activity));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.open(UpdatesAdapter.this.activity);
            }
        });
        // A contact's update and a group's shared picture take a like.
        View like = view.findViewById(R.id.updates_feed_like);
        like.setVisibility(View.GONE);
        if (item instanceof ContactFeedItem) {
            FeedMessage message = ((ContactFeedItem) item).update;
            like.setVisibility(View.VISIBLE);
            like.setSelected(message.liked);
            like.setOnClickListener(new UpdatesLikeClickListener(this, message));
        } else if (item instanceof GroupFeedItem && !((GroupFeedItem) item).update.pictureUri.isEmpty()) {
            GroupFeedItem groupItem = (GroupFeedItem) item;
            like.setVisibility(View.VISIBLE);
            like.setSelected(Alaskaki.getUiModels().getGroupPicture(groupItem.update.pictureUri, groupItem.group.uri).liked);
            like.setOnClickListener(new UpdatesGroupPictureLikeClickListener(this, groupItem.update, groupItem.group.uri));
        }
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }

    /**
     * Reports a contact's update the feed lists, once per update, as the feed reports its ads.
     */
    public void trackContact(FeedMessage update) {
        if (this.trackedContactUpdates.add(update.id)) {
            HashMap<String, Object> params = FeedsTrackerEvents.createBaseParams();
            params.put("update_id", update.id);
            params.put("update_type", update.contentType.toString());
            BBMEvent.Builder builder = new BBMEvent.Builder();
            builder.eventName = "BBMFeeds::contact::get";
            builder.customProperties = params;
            this.tracker.initialize(builder.build());
        }
    }

    /**
     * Records, for each ad row on screen, the keys of the other feed items shown beside it; the
     * fragment sends these mappings with the others pending.
     */
    public static void saveVisibleItems(ListView list, ParticipantListAdapter wrapper) {
        UpdatesAdapter adapter = (UpdatesAdapter) wrapper.wrappedAdapter;
        int first = Math.max(0, list.getFirstVisiblePosition() - list.getHeaderViewsCount());
        int last = Math.min(adapter.getCount() - 1, list.getLastVisiblePosition() - list.getHeaderViewsCount());
        ArrayList<String> adIds = new ArrayList<>();
        ArrayList<String> shownKeys = new ArrayList<>();
        for (int position = first; position <= last; position++) {
            FeedItem item = adapter.getItem(position);
            if (item instanceof AdFeedItem) {
                adIds.add(((AdFeedItem) item).ad.id);
            } else if (item != null) {
                shownKeys.add(item.getKey());
            }
        }
        for (String adId : adIds) {
            ArrayList<String> keys = adapter.pendingAdFeedItems.get(adId);
            if (keys == null) {
                keys = new ArrayList<>();
                adapter.pendingAdFeedItems.put(adId, keys);
            }
            for (String key : shownKeys) {
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
    }

    /**
     * Drops the ad mappings not yet sent.
     */
    public void flush() {
        this.pendingAdFeedItems.clear();
    }

    /**
     * Stops and forgets the monitors of the bound rows.
     */
    public void release() {
        reset();
    }

    /**
     * A channel post row: the post and channel its buttons act on, whether the user hyped it, and
     * its date.
     */
    public static class ChannelPostHolder {
        public String postUri;
        public String channelUri;
        public boolean liked;
        public TextView dateText;
    }

    /**
     * One of the three channels of a featured-channels row.
     */
    public static class FeaturedChannel {
        public View indicator;
        public String channelUri;
    }

    public static class FeaturedChannelsHolder {
        public FeaturedChannel firstChannel = new FeaturedChannel();
        public FeaturedChannel secondChannel = new FeaturedChannel();
        public FeaturedChannel thirdChannel = new FeaturedChannel();
    }

    /**
     * A sponsored row: its promotion, the row position and its call-to-action button.
     */
    public static class AdHolder {
        public Promotion ad;
        public int position;
        public TextView callToAction;
    }

    /**
     * The tag of a row that shows an ad in a web view.
     */
    public static class AdViewHolder {
        public Promotion ad;
    }
}
