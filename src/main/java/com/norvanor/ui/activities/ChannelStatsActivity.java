/*
 * Shows a channel's statistics: subscriber, visit and post totals, engagement percentages for
 * comments, visits and likes, and a list of join methods with counts for a chosen time period. Two
 * conditional monitors do the work in order. countsLoader waits for the channel and its all-time
 * stats, fills the totals, inflates the three sections, builds the join-method adapter and the
 * time-period spinner, then starts statsLoader. statsLoader fetches stats for the selected period
 * and fills the percentages and the join list. Both loaders write the shared stats field, which
 * the adapter reads directly. onResume requests stats and restarts whichever loader is still
 * needed, and onPause stops both.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.ChannelStats;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.HeaderSpinnerAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.ShadowFrame;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelStatsActivity extends ChannelBaseActivity {
    /**
     * Join-method names come from ChannelSubscribe.Reason values and are matched against each join
     * entry's "method" string in JoinMethodsAdapter.getView.
     */
    static final String NFC_JOIN_METHOD = ChannelSubscribe.Reason.Nfc.toString();
    static final String BARCODE_JOIN_METHOD = ChannelSubscribe.Reason.Barcode.toString();
    static final String CHANNEL_PIN_JOIN_METHOD = ChannelSubscribe.Reason.ChannelPIN.toString();
    static final String SOCIAL_INVITATION_JOIN_METHOD = ChannelSubscribe.Reason.SocialInvitation.toString();
    static final String SEARCH_JOIN_METHOD = ChannelSubscribe.Reason.Search.toString();
    static final String PROMOTED_CHANNEL_JOIN_METHOD = ChannelSubscribe.Reason.PromotedChannel.toString();
    static final String FEATURED_CHANNEL_JOIN_METHOD = ChannelSubscribe.Reason.FeaturedChannel.toString();
    static final String ACTIVE_TEXT_JOIN_METHOD = ChannelSubscribe.Reason.ActiveText.toString();
    static final String UNKNOWN_JOIN_METHOD = ChannelSubscribe.Reason.Unknown.toString();
    static final String PUSHED_CHANNEL_JOIN_METHOD = ChannelSubscribe.Reason.PushedChannel.toString();
    static final String PUSHED_INVITATION_JOIN_METHOD = ChannelSubscribe.Reason.PushedInvitation.toString();
    /**
     * Index i is the period sent for spinner position i, so the order has to match
     * R.array.time_period_array. Position 0, LastDay, is the default, and positions above 4 are
     * rejected in the spinner listener.
     */
    static final String[] TIME_PERIODS = new String[]{"LastDay", "LastWeek", "Last4Weeks", "PreviousMonth", "AllTime"};
    /**
     * These views, the spinner and the adapter stay null until countsLoader has inflated their
     * sections. statsLoader writes to the percentage views, so it is only started once they exist.
     */
    TextView visitsPercentText;
    TextView commentsPercentText;
    TextView likesPercentText;
    TextView postsCountText;
    TextView visitsCountText;
    TextView subscribersCountText;
    Spinner timePeriodSpinner;
    HeaderSpinnerAdapter timePeriodAdapter;
    /**
     * Replaced by each loader: countsLoader stores all-time stats, then statsLoader stores stats
     * for timePeriod. The adapter reads joinMethods from whichever object was stored last.
     */
    ChannelStats stats;
    JoinMethodsAdapter joinMethodsAdapter;
    SafeValidator messageService;
    private final BbmdsModel channelService = Alaskaki.getDataModel();
    /**
     * Starts as LastDay and is changed only by the spinner listener before statsLoader is
     * restarted.
     */
    String timePeriod = TIME_PERIODS[0];
    final ConditionalMonitor statsLoader = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {
            boolean satisfied = true;
            // The request JSON is built from the channel URI and the selected period, so changing
            // the period asks the model for a different stats entry.
            ChannelStatsActivity.this.stats = ChannelStatsActivity.this.channelService.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(ChannelStatsActivity.this.getChannelUri(), ChannelStatsActivity.this.timePeriod));
            // MAYBE means the stats are not ready yet; the method returns false and nothing on
            // screen is changed.
            if (ChannelStatsActivity.this.stats.exists != TriState.MAYBE) {
                List<JSONObject> invites = ChannelStatsActivity.this.stats.engagements;
                String formatString = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_percent_format);
                NumberFormat numberFormatter = NumberFormat.getNumberInstance();
                // All three percentages are reset to 0 first, so a type missing from this period's
                // engagements does not keep the previous period's number.
                ChannelStatsActivity.this.commentsPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber("0", numberFormatter)}));
                ChannelStatsActivity.this.visitsPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber("0", numberFormatter)}));
                ChannelStatsActivity.this.likesPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber("0", numberFormatter)}));
                try {
                    // Types match case-insensitively, entries with an empty percentage are skipped
                    // and other types are ignored. A missing key throws JSONException, which ends
                    // the loop with earlier entries already shown. Example:
                    // [{"type":"Comment","percentage":"12"}] sets comments to 12, and visits and
                    // likes stay 0.
                    for (JSONObject engagement : invites) {
                        String percentage = engagement.getString("percentage");
                        if (!percentage.isEmpty()) {
                            if (engagement.getString("type").equalsIgnoreCase("comment")) {
                                ChannelStatsActivity.this.commentsPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber(percentage, numberFormatter)}));
                            } else if (engagement.getString("type").equalsIgnoreCase("visit")) {
                                ChannelStatsActivity.this.visitsPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber(percentage, numberFormatter)}));
                            } else if (engagement.getString("type").equalsIgnoreCase("hype")) {
                                ChannelStatsActivity.this.likesPercentText.setText(String.format(formatString, new Object[]{StringUtils.formatNumber(percentage, numberFormatter)}));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
                invites = ChannelStatsActivity.this.stats.joinMethods;
                TextView noJoinMethods = (TextView) ChannelStatsActivity.this.findViewById(R.id.no_join_label);
                ListView joinmethods = (ListView) ChannelStatsActivity.this.findViewById(R.id.join_methods);
                // An empty join list hides the ListView and shows the no-join label instead.
                if (invites.size() == 0) {
                    noJoinMethods.setVisibility(View.VISIBLE);
                    joinmethods.setVisibility(View.GONE);
                } else {
                    noJoinMethods.setVisibility(View.GONE);
                    joinmethods.setVisibility(View.VISIBLE);
                }
                // The adapter reads stats directly, so this notification is what makes the list
                // show the newly stored object.
                ChannelStatsActivity.this.joinMethodsAdapter.notifyDataSetChanged();
            } else {
                satisfied = false;
            }
            return satisfied;
        }
    };
    private ToolbarStyler toolbarHelper = null;
    private final ConditionalMonitor countsLoader = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {
            boolean satisfied = true;
            // Waits while the model's lookup for this channel URI is still MAYBE; the method
            // returns false and nothing is built yet.
            if (ChannelStatsActivity.this.channelService.getChannelUri(ChannelStatsActivity.this.getChannelUri()) == TriState.MAYBE) {
                satisfied = false;
            } else {
                // The totals always use AllTime, whatever period the spinner shows.
                ChannelStatsActivity.this.stats = ChannelStatsActivity.this.channelService.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(ChannelStatsActivity.this.getChannelUri(), "AllTime"));
                if (ChannelStatsActivity.this.stats.exists == TriState.MAYBE) {
                    satisfied = false;
                } else {
                    final ChannelStatsActivity channelStatsActivity = ChannelStatsActivity.this;
                    ((ShadowFrame) channelStatsActivity.findViewById(R.id.channel_stats_counts)).setViewStub(R.layout.channel_stats_counts);
                    channelStatsActivity.subscribersCountText = (TextView) channelStatsActivity.findViewById(R.id.channel_stats_number_of_subscribers);
                    channelStatsActivity.visitsCountText = (TextView) channelStatsActivity.findViewById(R.id.channel_stats_number_of_visits);
                    channelStatsActivity.postsCountText = (TextView) channelStatsActivity.findViewById(R.id.channel_stats_number_of_posts);
                    // Tapping the subscribers row opens ChannelSubscribersActivity for this
                    // channel, passing its URI as the "bbm_channel_uri" extra.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent channelSubscribersActivityIntent = new Intent(channelStatsActivity, ChannelSubscribersActivity.class);
                            channelSubscribersActivityIntent.putExtra("bbm_channel_uri", channelStatsActivity.getChannelUri());
                            channelStatsActivity.startActivity(channelSubscribersActivityIntent);
                        }
                    };
                    channelStatsActivity.findViewById(R.id.channel_stats_subscribers_layout).setOnClickListener(listener);
                    NumberFormat formatNumbers = NumberFormat.getNumberInstance();
                    // An empty count string is shown as 0 rather than handed to the formatter
                    // empty; the same holds for visits and posts.
                    channelStatsActivity.subscribersCountText.setText(StringUtils.formatNumber(TextUtils.isEmpty(ChannelStatsActivity.this.stats.subscriberCount) ? "0" : ChannelStatsActivity.this.stats.subscriberCount, formatNumbers));
                    channelStatsActivity.visitsCountText.setText(StringUtils.formatNumber(TextUtils.isEmpty(ChannelStatsActivity.this.stats.visitCount) ? "0" : ChannelStatsActivity.this.stats.visitCount, formatNumbers));
                    channelStatsActivity.postsCountText.setText(StringUtils.formatNumber(TextUtils.isEmpty(ChannelStatsActivity.this.stats.postCount) ? "0" : ChannelStatsActivity.this.stats.postCount, formatNumbers));
                    ((ShadowFrame) channelStatsActivity.findViewById(R.id.channel_stats_engagement)).setViewStub(R.layout.channel_stats_engagements);
                    channelStatsActivity.commentsPercentText = (TextView) channelStatsActivity.findViewById(R.id.comments_percentage);
                    channelStatsActivity.visitsPercentText = (TextView) channelStatsActivity.findViewById(R.id.visits_percentage);
                    channelStatsActivity.likesPercentText = (TextView) channelStatsActivity.findViewById(R.id.likes_percentage);
                    ((ShadowFrame) channelStatsActivity.findViewById(R.id.channel_stats_joins)).setViewStub(R.layout.channel_stats_joins);
                    // Created only here. onResume uses a non-null adapter as the sign that every
                    // section has been built and only statsLoader needs restarting.
                    channelStatsActivity.joinMethodsAdapter = channelStatsActivity.new JoinMethodsAdapter(channelStatsActivity);
                    ((ListView) channelStatsActivity.findViewById(R.id.join_methods)).setAdapter(channelStatsActivity.joinMethodsAdapter);
                    channelStatsActivity.timePeriodSpinner = (Spinner) channelStatsActivity.findViewById(R.id.channel_stats_time_period);
                    // The spinner has a header label and the period names from
                    // R.array.time_period_array, copied into a new ArrayList.
                    channelStatsActivity.timePeriodAdapter = new HeaderSpinnerAdapter(channelStatsActivity, channelStatsActivity.getString(R.string.channel_stats_time_period_spinner_label), new ArrayList(Arrays.asList(channelStatsActivity.getResources().getStringArray(R.array.time_period_array))));
                    channelStatsActivity.timePeriodSpinner.setAdapter(channelStatsActivity.timePeriodAdapter);
                    channelStatsActivity.timePeriodSpinner.setOnItemSelectedListener(new HeaderSpinnerAdapter.SpinnerSelectionListener(channelStatsActivity.timePeriodAdapter, new HeaderSpinnerAdapter.OnPositionSelectedListener() {
                        @Override
                        public final void onPositionSelected(int selectedPosition) {
                            // Positions 0 to 4 map to TIME_PERIODS entries; a larger position is
                            // logged as an error and the period stays unchanged.
                            if (selectedPosition > 4) {
                                Logger.error(new IndexOutOfBoundsException("time period spinner position out of range"));
                                return;
                            }
                            channelStatsActivity.timePeriod = ChannelStatsActivity.TIME_PERIODS[selectedPosition];
                            // Restarting statsLoader fetches and shows the stats for the newly
                            // chosen period.
                            channelStatsActivity.statsLoader.start();
                        }
                    }));
                    // The spinner starts on position 0, matching the LastDay default, and
                    // statsLoader is started directly for that period.
                    channelStatsActivity.timePeriodSpinner.setSelection(0);
                    ChannelStatsActivity.this.statsLoader.start();
                }
            }
            // Returns true only after the sections are built; while it returns false, nothing has
            // been inflated or bound.
            return satisfied;
        }
    };
    ChannelsMainToolbar toolbar;

    /**
     * All data comes from stats.joinMethods, so stats must be non-null before the list asks for
     * rows; countsLoader assigns it before creating this adapter.
     */
    private final class JoinMethodsAdapter extends BaseAdapter implements ListAdapter {
        private final LayoutInflater inflater;

        /**
         * Caches a row's two TextViews in the row's tag, so a recycled row skips the findViewById
         * calls.
         */
        final class JoinMethodHolder {
            TextView countText;
            TextView methodText;

            JoinMethodHolder() {
            }
        }

        public JoinMethodsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return ChannelStatsActivity.this.stats.joinMethods.size();
        }

        @Override
        public final Object getItem(int position) {
            return ChannelStatsActivity.this.stats.joinMethods.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final int getItemViewType(int position) {
            return R.layout.join_method_item;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            JoinMethodHolder holder;
            // A null convertView means a new row is inflated and its holder attached; otherwise
            // the recycled row's holder is reused.
            if (convertView == null) {
                holder = new JoinMethodHolder();
                convertView = this.inflater.inflate(R.layout.join_method_item, parent, false);
                holder.methodText = (TextView) convertView.findViewById(R.id.join_method_item_method);
                holder.countText = (TextView) convertView.findViewById(R.id.join_method_item_count);
                convertView.setTag(holder);
            } else {
                holder = (JoinMethodHolder) convertView.getTag();
            }
            // These defaults stay if the entry lacks "method" or "count", which shows a blank
            // label and a count of 0.
            String methodText = "";
            String countText = "0";
            try {
                JSONObject joinMethodObject = ChannelStatsActivity.this.stats.joinMethods.get(position);
                methodText = joinMethodObject.getString("method");
                countText = joinMethodObject.getString("count");
            } catch (JSONException e) {
                Logger.error(e);
            }
            // Known method strings map to localized labels and anything unrecognized shows a blank
            // label. "promotedPost" is matched as a literal, not as a Reason constant. Example: an
            // entry whose method equals NFC_JOIN_METHOD shows the NFC label.
            if (methodText.equals(ChannelStatsActivity.NFC_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_nfc);
            } else if (methodText.equals(ChannelStatsActivity.BARCODE_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_barcode);
            } else if (methodText.equals(ChannelStatsActivity.CHANNEL_PIN_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_channelPIN);
            } else if (methodText.equals(ChannelStatsActivity.SOCIAL_INVITATION_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_socialInvitation);
            } else if (methodText.equals(ChannelStatsActivity.SEARCH_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_search);
            } else if (methodText.equals("promotedPost")) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_promotedPost);
            } else if (methodText.equals(ChannelStatsActivity.PROMOTED_CHANNEL_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_promotedChannel);
            } else if (methodText.equals(ChannelStatsActivity.FEATURED_CHANNEL_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_featuredChannel);
            } else if (methodText.equals(ChannelStatsActivity.ACTIVE_TEXT_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_activeText);
            } else if (methodText.equals(ChannelStatsActivity.UNKNOWN_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_unknown);
            } else if (methodText.equals(ChannelStatsActivity.PUSHED_CHANNEL_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_pushedChannel);
            } else if (methodText.equals(ChannelStatsActivity.PUSHED_INVITATION_JOIN_METHOD)) {
                methodText = ChannelStatsActivity.this.getResources().getString(R.string.channel_stats_join_type_pushedInvitation);
            } else {
                methodText = "";
            }
            holder.methodText.setText(methodText);
            NumberFormat formatNumbers = NumberFormat.getNumberInstance();
            // An empty count string becomes 0 before it is formatted.
            if (countText.isEmpty()) {
                countText = "0";
            }
            holder.countText.setText(StringUtils.formatNumber(countText, formatNumbers));
            return convertView;
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final boolean isEmpty() {
            // Empty exactly when the current stats have no join methods.
            return ChannelStatsActivity.this.stats.joinMethods.isEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_stats_channel);
        this.toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        // Binds the toolbar to this channel; the toolbar's refreshTask is started and stopped with
        // onResume and onPause.
        this.toolbar.bindChannel(this, getChannelUri());
        this.toolbar.setPrivateChannelIcon(this);
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyChannelToolbarStyle(this.toolbar);
        // Started here, stopped in onPause, and started again in onResume until the views exist.
        this.countsLoader.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.toolbar.refreshTask.start();
        // Called on every resume, before either loader is restarted.
        ChannelStatsRequests.requestChannelStats(getChannelUri());
        // A null adapter means countsLoader has not yet built the sections, so it runs again;
        // otherwise only the period stats need reloading.
        if (this.joinMethodsAdapter == null) {
            this.countsLoader.start();
        } else {
            this.statsLoader.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.toolbar.refreshTask.stop();
        // Both loaders stop together, so none of them touches views while the activity is paused;
        // onResume restarts the one that is needed.
        this.countsLoader.stop();
        this.statsLoader.stop();
    }
}
