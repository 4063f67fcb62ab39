/*
 * Shows a channel's all-time subscriber, visit and post counts. inflateLayout loads the pane, sets
 * the caption and keeps the three number views. refreshTask then reads the stats for the channel
 * given to setChannel and writes each count into its view.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChannelStats;
import com.norvanor.ui.activities.ChannelStatsRequests;
import com.norvanor.util.StringUtils;

import java.text.NumberFormat;

public class ChannelLobbyStatsPaneView extends ShadowFrame {
    private TextView subscribersText;
    private TextView visitsText;
    private TextView postsText;
    public String channel;

    public ChannelLobbyStatsPaneView(Context context) {
        super(context);
    }

    public ChannelLobbyStatsPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLobbyStatsPaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void inflateLayout(Context context) {
        super.inflateLayout(context);
        setViewStub(R.layout.activity_owned_channel_stats_pane);

        TextView caption = (TextView) ((TextView) this.findViewById(R.id.channel_bottom_caption));
        caption.setText(context.getString(R.string.stats_caption));

        this.subscribersText = (TextView) this.findViewById(R.id.channel_number_of_subscribers);
        this.visitsText = (TextView) this.findViewById(R.id.channel_number_of_visits);
        this.postsText = (TextView) this.findViewById(R.id.channel_number_of_posts);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            final BbmdsModel service = Alaskaki.getDataModel();
            // Stats are requested for the "AllTime" range of this channel, so channel must be set
            // before the task evaluates.
            ChannelStats stats = service.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(channel, "AllTime"));
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // An empty count string shows "0". Otherwise the string is parsed as a long and
            // formatted with the default locale's grouping; for example, "12345" shows as "12,345"
            // in an English locale. A non-numeric string makes parseLong throw
            // NumberFormatException.
            subscribersText.setText(StringUtils.isEmpty(stats.subscriberCount) ? "0" : numberFormat.format(Long.parseLong(stats.subscriberCount)));
            visitsText.setText(StringUtils.isEmpty(stats.visitCount) ? "0" : numberFormat.format(Long.parseLong(stats.visitCount)));
            postsText.setText(StringUtils.isEmpty(stats.postCount) ? "0" : numberFormat.format(Long.parseLong(stats.postCount)));
        }
    };
}
