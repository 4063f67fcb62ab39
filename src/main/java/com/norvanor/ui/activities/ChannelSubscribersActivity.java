/*
 * Shows a paged list of a channel's subscribers. onCreate opens a cached cursor for the channel
 * URI, enables loading, and binds the cursor to a ListView through SubscriberAdapter. It also
 * builds a monitor that mirrors the cursor's error and loading state in a message bar. The monitor
 * and the toolbar's refresh task run only between onResume and onPause. Each row shows the user's
 * shared profile when there is one. Otherwise it shows the subscriber's own name and an avatar
 * picked from its image data, kept in an LRU cache per user URI.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.ChannelSubscriber;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.async.Value;
import com.norvanor.ui.PagedAdapter;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ChannelSubscribersActivity extends ChannelBaseActivity {

    private ChannelsMainToolbar toolbar;
    private com.norvanor.ui.ToolbarStyler toolbarStyler = null;
    /**
     * Watches the cursor and updates the message bar; it is built in onCreate and runs only while
     * the activity is resumed.
     */
    private ObservableMonitor monitor;

    ProgressBar progressBar;
    ImageView messageImage;
    TextView messageText;
    RelativeLayout messageBar;

    @Inject
    SafeValidator validator;

    /**
     * Subscriber cursor shared by the monitor, the adapter and retryLoad.
     */
    PageableCursor<ChannelSubscriber> results;

    private SubscriberAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the @Inject fields before any later step could read them.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_subscribers);
        messageBar = (RelativeLayout) findViewById(R.id.fetch_results_message_bar);
        progressBar = (ProgressBar) findViewById(R.id.fetch_results_progress_bar);
        messageImage = (ImageView) findViewById(R.id.fetch_results_message_image);
        messageText = (TextView) findViewById(R.id.fetch_results_message_text);

        final ApiClient model = Alaskaki.getDataModel();
        final String channelUri = getChannelUri();
        // Keyed by a fixed type string plus the channel URI.
        results = model.observeCached(
                new EntityKey("searchedChannelSubscriber", channelUri), true, ChannelSubscriber.class);
        // Loading is switched on before the monitor exists; the monitor only starts in onResume,
        // so the bar reflects the state from then on.
        retryLoad();

        monitor = new ObservableMonitor() {
            @Override
            public final void evaluate() throws ObservableException {
                final boolean isLoading = results.isLoading();
                // The error check comes before the loading check, so an error is shown even while
                // a load is still reported.
                if (results.hasError()) {
                    final String resultError = results.getErrorMessage();
                    messageBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    messageImage.setVisibility(View.VISIBLE);
                    messageText.setTextColor(getResources().getColor(R.color.red));
                    // An exact "NetworkFailure" message is replaced by a localized string; any
                    // other error text is shown as it stands.
                    if (resultError.compareTo("NetworkFailure") == 0) {
                        messageText.setText(R.string.error_network_failure);
                    } else {
                        messageText.setText(resultError);
                    }
                    // The error image acts as the retry button. It is set again on each evaluation
                    // that sees an error, and tapping it re-enables loading.
                    messageImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                retryLoad();
                            }
                        });
                } else if (isLoading) {
                    messageBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    messageImage.setVisibility(View.GONE);
                    messageText.setText(getResources().getString(R.string.search_results_searching));
                    messageText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    // With neither an error nor a load in progress, the whole bar is hidden.
                    messageBar.setVisibility(View.GONE);
                }
            }
        };

        // Set up the activity
        adapter = new SubscriberAdapter(results);
        ListView listView = (ListView) findViewById(R.id.channel_subscribers_listview);
        listView.setAdapter(adapter);

        // Set up the toolbar
        toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(toolbar, "");
        toolbar.bindChannel(this, getChannelUri());
        toolbar.setPrivateChannelIcon(this);
        toolbarStyler = new com.norvanor.ui.ToolbarStyler(this, toolbar);
        toolbarStyler.applyChannelToolbarStyle(toolbar);
    }

    /**
     * Turns loading on for the cursor. Used at startup and by the retry tap.
     */
    final void retryLoad() {
        try {
            results.setLoadEnabled(true);
        } catch (ObservableException ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.refreshTask.start();
        monitor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the work that onResume started, in the reverse of the order used there.
        toolbar.refreshTask.stop();
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * Binds cursor items to rows and caches per-user avatar observables for subscribers without a
     * shared profile.
     */
    private final class SubscriberAdapter extends PagedAdapter {
        private Context context;
        private final LruCache<String, Value<DrawableHolder>> avatarCache;

        public SubscriberAdapter(final PageableCursor<ChannelSubscriber> cursor) {
            super(cursor, 40);
            // This base context is used for inflating rows and for fetching avatar images.
            context = ChannelSubscribersActivity.this.getBaseContext();
            // Holds at most 60 avatar observables, keyed by user URI; the least recently used
            // entry is evicted first.
            avatarCache = new LruCache<>(60);
        }

        @Override
        public final View createView(final int position, final View convertView, final ViewGroup parent) {
            final View resultView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_channel_subscriber, parent, false);

            SubscriberHolder holder = new SubscriberHolder();
            holder.avatar = (SquaredObservingImageView) resultView.findViewById(R.id.subscriber_avatar);
            holder.name = (TextView) resultView.findViewById(R.id.subscriber_name);
            // The holder is stored under the view_holder tag, so bindView can reach the row's
            // views without looking them up again.
            resultView.setTag(R.id.view_holder, holder);
            return resultView;
        }

        @Override
        public final void bindView(final View view, final Object data) throws ObservableException {
            final ChannelSubscriber subscriber = (ChannelSubscriber) data;
            final SubscriberHolder holder = (SubscriberHolder) view.getTag(R.id.view_holder);
            // Only subscribers whose avatarState is YES get their name and avatar filled in here.
            if (subscriber.avatarState == TriState.YES) {
                final UserProfile userProfile = Alaskaki.getDataModel().getUser(subscriber.userUri);
                // A shared profile wins: its display name and the model's avatar for that user are
                // used.
                if (userProfile.shareState == TriState.YES) {
                    holder.name.setText(userProfile.displayName);
                    final Value<DrawableHolder> avatar = Alaskaki.getDataModel().getAvatarForUser(userProfile);
                    holder.avatar.setObservableImage(avatar);
                } else {
                    holder.name.setText(subscriber.displayName);

                    // Without a shared profile, a cached observable for this user is reused, so
                    // rebinding the same user does not fetch the image again.
                    Value<DrawableHolder> scaledObservable = avatarCache.get(subscriber.userUri);
                    if (scaledObservable == null) {
                        final List<JSONObject> avatarData = subscriber.avatarData;
                        // An image is picked only when avatar data exists. It is the best fit for
                        // the avatar view's layout height, and it is then cached.
                        if (avatarData != null && avatarData.size() > 0) {
                            scaledObservable = AdImageInfo.selectBestFit(avatarData,
                                    holder.avatar.getLayoutParams().height).fetchStatus(context);
                            avatarCache.put(subscriber.userUri, scaledObservable);
                        }
                    }

                    if (scaledObservable != null) {
                        holder.avatar.setObservableImage(scaledObservable);
                    } else {
                        // With no avatar data, a new observable holding the default avatar is
                        // built on each bind and is not cached.
                        ObservableValue<DrawableHolder> defaultObservable = new ObservableValue<>(
                                new DrawableHolder(Alaskaki.getDataModel().avatarLoader.getDefaultAvatarDrawable()));
                        holder.avatar.setObservableImage(defaultObservable);
                    }
                }
            }
        }

        private final class SubscriberHolder {
            SquaredObservingImageView avatar;
            TextView name;
        }
    }
}
