/*
 * Toolbar for a channel header that shows the channel's avatar, name, status line and badges, and
 * opens channel details when tapped. bindChannel sets the channel URI and the tap target.
 * Conversation and remote-user URIs, set separately, switch the toolbar into bot mode and typing
 * display. onFinishInflate looks up the child views. refreshTask then reads the channel from the
 * data model and fills every view it found. It does nothing until a channel URI is bound, and it
 * leaves the views untouched unless the channel's access state is YES.
 */
package com.norvanor.bali.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.activities.ChannelDetailsActivity;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

public final class ChannelsMainToolbar extends Toolbar {
    public AvatarView avatarView;
    public InlineImageTextView channelNameView;
    public ChannelsMainToolbar.HeaderClickListener headerClickListener;
    public ImageView flaggedIcon;
    private String channelUri;
    private String conversationUri;
    public ImageView privateIcon;
    /**
     * Rebuilds the whole header from current data each time it evaluates, so the views always
     * reflect the latest state rather than changes applied step by step.
     */
    public final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            BbmdsModel dataModel = Alaskaki.getDataModel();
            // Without bindChannel having been called, this logs a warning and returns on every
            // evaluation.
            if (StringUtils.isBlank(channelUri)) {
                Logger.warn("ChannelsMainToolbar missing channel uri", new Object[0]);
                return;
            }
            Channel channel = dataModel.getChannel(channelUri);
            // When access is not YES, every view keeps its previous content.
            if (channel.accessState == TriState.YES) {
                UserProfile botOwnerProfile = null;
                // Bot mode needs both a conversation URI and a service role. For example, a
                // service-role channel opened without a conversation URI is shown as a normal
                // channel.
                boolean isBotChannel = !TextUtils.isEmpty(conversationUri);
                boolean showBotInfo = ChannelUtil.isServiceRole(channel.role) && isBotChannel;
                // The owner's profile is used only when its share state is YES. Otherwise
                // botOwnerProfile stays null and the avatar and name fall back as below.
                if (showBotInfo && !TextUtils.isEmpty(channel.ownerUri)) {
                    UserProfile ownerProfile = Alaskaki.getDataModel().getUser(channel.ownerUri);
                    if (ownerProfile.shareState == TriState.YES) {
                        botOwnerProfile = ownerProfile;
                    }
                }
                // The two avatars are switched as a pair, so both views must exist before either
                // one is touched.
                if (!(serviceAvatarView == null || avatarView == null)) {
                    if (showBotInfo) {
                        serviceAvatarView.setVisibility(View.VISIBLE);
                        serviceAvatarView.setContent(botOwnerProfile);
                        avatarView.setVisibility(View.GONE);
                    } else {
                        serviceAvatarView.setVisibility(View.GONE);
                        avatarView.setVisibility(View.VISIBLE);
                        avatarView.setContent(channel);
                    }
                }
                if (channelNameView != null) {
                    // In bot mode with no shared owner profile, the channel name is still shown.
                    channelNameView.setText(botOwnerProfile == null ? channel.name : ChannelUtil.contactName(botOwnerProfile));
                }
                if (statusMessageView != null) {
                    // Typing is looked up under the key "remoteUserUri|conversationUri", for
                    // example "u1|c1", and counts only when both parts are non-empty and the model
                    // returns YES.
                    boolean isWritingMessage = !TextUtils.isEmpty(remoteUserUri) && !TextUtils.isEmpty(conversationUri) && dataModel.getTypingUserUri(new StringBuilder().append(remoteUserUri).append("|").append(conversationUri).toString()) == TriState.YES;
                    // Status priority: typing, bot label, chat schedule status, custom status,
                    // description; with neither text set the view is hidden.
                    statusMessageView.setVisibility(View.VISIBLE);
                    // Visibility was forced to VISIBLE just above, so the blank-description branch
                    // is the only one that ends hidden.
                    if (isWritingMessage) {
                        statusMessageView.setText(R.string.conversation_is_writing_a_message);
                    } else if (showBotInfo) {
                        statusMessageView.setText(getContext().getString(R.string.bot));
                    } else if (!ChannelUtil.channelScheduleStatus(statusMessageView.getContext(), channel).isEmpty()) {
                        statusMessageView.setText(ChannelUtil.channelScheduleStatus(statusMessageView.getContext(), channel));
                    } else if (!StringUtils.isBlank(channel.customStatus)) {
                        statusMessageView.setText(channel.customStatus);
                        statusMessageView.setVisibility(View.VISIBLE);
                    } else if (StringUtils.isBlank(channel.description)) {
                        statusMessageView.setVisibility(View.GONE);
                    } else {
                        statusMessageView.setText(channel.description);
                        statusMessageView.setVisibility(View.VISIBLE);
                    }
                }
                if (verifiedIcon != null) {
                    // The verified badge is hidden in bot mode even for a verified channel.
                    verifiedIcon.setVisibility(channel.verified && !showBotInfo ? View.VISIBLE : View.GONE);
                }
                if (privateIcon != null) {
                    privateIcon.setVisibility(channel.isPrivate ? View.VISIBLE : View.GONE);
                }
                if (flaggedIcon != null) {
                    flaggedIcon.setVisibility(channel.flagged ? View.VISIBLE : View.GONE);
                }
            }
        }
    };
    private AvatarView serviceAvatarView;
    public ImageView verifiedIcon;
    public InlineImageTextView statusMessageView;
    private String remoteUserUri;

    public final void bindChannel(Context context, String channelUri) {
        // Must run before refreshTask evaluates, and the same URI is captured by the new click
        // listener.
        this.channelUri = channelUri;
        setHeaderClickListener(new ChannelsMainToolbar.HeaderClickListener(context, channelUri));
    }

    public final void setConversationUri(String uri) {
        conversationUri = uri;
    }

    public final void setRemoteUserUri(String remoteUser) {
        remoteUserUri = remoteUser;
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (AvatarView) findViewById(R.id.actionbar_channel_icon);
        serviceAvatarView = (AvatarView) findViewById(R.id.actionbar_channel_service_icon);
        channelNameView = (InlineImageTextView) findViewById(R.id.actionbar_channel_name);
        statusMessageView = (InlineImageTextView) findViewById(R.id.actionbar_channel_status);
        verifiedIcon = (ImageView) findViewById(R.id.verified_channel);
        privateIcon = (ImageView) findViewById(R.id.private_channel);
        flaggedIcon = (ImageView) findViewById(R.id.flagged_channel);
        LinearLayout headerToolbar = (LinearLayout) findViewById(R.id.channel_toolbar_container);
        if (headerToolbar != null) {
            headerToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (headerClickListener != null) {
                        // The click is forwarded with a null view; HeaderClickListener ignores its
                        // view argument.
                        headerClickListener.onClick(null);
                    }
                }
            });
        }
    }

    public final void setHeaderClickListener(ChannelsMainToolbar.HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public final InlineImageTextView getChannelName() {
        return channelNameView;
    }

    public final InlineImageTextView getStatusMessage() {
        return statusMessageView;
    }

    public final void setPrivateChannelIcon(Context context) {
        // Relies on onFinishInflate having found the private_channel view; privateIcon is null
        // otherwise.
        privateIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_light_private));
    }

    /**
     * Opens the channel details screen for the URI it was built with. A later bindChannel replaces
     * the whole listener instead of changing this one.
     */
    public final class HeaderClickListener implements View.OnClickListener {
        private final Context context;
        private final String channelUri;

        HeaderClickListener(Context ctx, String uri) {
            context = ctx;
            channelUri = uri;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(context, ChannelDetailsActivity.class);
            intent.putExtra("bbm_channel_uri", channelUri);
            // Tells the details screen whether it was opened from a conversation, judged by the
            // type of the context.
            if (context instanceof ConversationActivity) {
                intent.putExtra("from_conversation_activity", true);
            }
            context.startActivity(intent);
        }
    }

    public ChannelsMainToolbar(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, and onFinishInflate then binds the child views.
     */
    public ChannelsMainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelsMainToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
