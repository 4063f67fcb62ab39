/*
 * A Me-tab row for one channel. It shows the channel's name and avatar, dims the icon when the
 * user is not the owner, and opens OwnedChannelLobbyActivity on tap. The avatar comes from the
 * shared ImageFetcher, or from a default drawable when the channel has no avatar uri.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.chat.Channel;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.OwnedChannelLobbyActivity;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.util.StringUtils;
import com.norvanor.util.image.ImageFetcher;

public class MeTabMyChannelViewHolder extends MeTabBaseViewHolder {
    private final ImageFetcher imageLoader;
    @BindView(R.id.mychannel_icon)
    ObservingImageView icon;
    @BindView(R.id.mychannel_name)
    TextView name;

    public MeTabMyChannelViewHolder(View itemView, ImageFetcher imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        ButterKnife.bind(this, itemView);
        icon.setLimitedLengthAnimation(false);
    }

    @Override
    public void bind(UiEvent uiEvent) {
        // The event must be a UiEvent.ResultEvent; any other type throws ClassCastException.
        Channel channel = ((UiEvent.ResultEvent) uiEvent).payload;
        // This runs on every bind, before either branch sets the icon, so it also runs when the
        // row is cleared.
        ImageFetcher.cancelWork(this.icon);
        // If the channel, its uri or its name is null, the row's name and click listener are
        // cleared.
        if (channel != null && channel.uri != null && channel.name != null) {
            name.setText(channel.name);
            // A null or empty avatarUri uses the default_channel drawable instead of a fetch.
            if (StringUtils.isEmpty(channel.avatarUri)) {
                icon.setObservableImage(R.drawable.default_channel);
            } else {
                imageLoader.loadImage(channel.avatarUri, icon);
            }
            // Full opacity for a channel the user owns, 0.7 for any other channel.
            icon.setAlpha(channel.isOwner ? 1.0f : 0.7f);
            // Each bind installs a new listener that captures this channel, replacing any listener
            // from the holder's previous use.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(name.getContext(), OwnedChannelLobbyActivity.class);
                    intent.putExtra("bbm_channel_uri", channel.uri);
                    // The lobby starts in a new task and clears any activities above an existing
                    // lobby instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    name.getContext().startActivity(intent);
                }
            });
        } else {
            name.setText("");
            itemView.setOnClickListener(null);
        }
    }
}
