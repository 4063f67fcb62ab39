/*
 * Wraps a channel post as a feed entry sorted by its post time and keyed by its post id, with the
 * channel's name as the title. Its menu comes from a menu resource. prepareMenu can only hide the
 * share item, which it does for private channels the user does not own. onMenuItemClicked runs
 * view, hide-with-undo or share, and returns false for any other id.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.Post;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.UiUtils;

public final class ChannelFeedItem extends FeedItem {
    public final Post channel;
    private final Channel contact;

    public ChannelFeedItem(Post channel, Channel contact) {
        // The post time is the value this item is ordered by in the feed.
        super(FeedItemType.CHANNEL, channel.timePosted);
        this.channel = channel;
        this.contact = contact;
    }

    @Override
    public final String getKey() {
        return channel.postId;
    }

    @Override
    public final void open(Activity activity) {
        ChannelUtil.openChannelPost(
                activity,
                channel.postId,
                channel.channelUri,
                false);
    }

    @Override
    public final Integer[] getMenuResIds() {
        return new Integer[] { R.menu.actionmode_feed_list_channel };
    }

    @Override
    public final String getTitle(Activity activity) {
        return contact.name;
    }

    @Override
    public final void prepareMenu(Menu menu, Activity activity) {
        // Share stays visible for public channels and for private channels the user owns; it is
        // hidden only when the channel is private and not owned.
        if (contact.isPrivate) {
            if (!contact.isOwner) {
                menu.findItem(R.id.actionmode_feed_list_channel_share_post)
                        .setVisible(false);
            }
        }
    }

    @Override
    public final boolean onMenuItemClicked(int itemId, final Activity activity) {
        boolean success = true;

        switch (itemId) {
            case R.id.actionmode_feed_list_channel_view_channel:
                ChannelUtil.openPreview(activity, channel.channelUri, com.google.common.base.Optional.absent());
                break;

            case R.id.actionmode_feed_list_channel_hide:
                // Hiding is sent right away. The snackbar's undo sends the same request for the
                // same channel with false, so an undo reverses the hide.
                Alaskaki.getDataModel()
                        .sendRequest(
                                BbmdsModel.DefaultModel.channelHideUpdate(channel.channelUri, true));
                UiUtils.showSnackbarWithAction(
                        activity,
                        activity.getString(
                                R.string.update_list_dialog_contact_updates_hidden,
                                activity.getString(
                                        R.string.update_list_dialog_contact_updates),
                                contact.name),
                        activity.getString(R.string.conversation_button_toast_undo),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Alaskaki.getDataModel()
                                        .sendRequest(
                                                BbmdsModel.DefaultModel.channelHideUpdate(
                                                        channel.channelUri,
                                                        false));
                            }
                        });
                break;

            case R.id.actionmode_feed_list_channel_share_post:
                ChannelUtil
                        .shareChannelPost(
                                activity,
                                channel.channelUri,
                                channel.postId);
                break;

            default:
                // Ids outside this menu return false so the caller can handle them.
                success = false;
                break;
        }

        return success;
    }

    @Override
    public final long toSeconds(long timestamp) {
        // Post times are used unchanged.
        return timestamp;
    }

    public final Post getChannel() {
        return channel;
    }
}
