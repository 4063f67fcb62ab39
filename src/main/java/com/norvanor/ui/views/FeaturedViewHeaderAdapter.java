/*
 * Handles clicks on featured post rows. The row's list position is read at click time, and the
 * rest of the work runs inside a Condition passed to ConditionalMonitor.startWatching. The
 * condition returns false while the channel (or, for the CTA button, the post) is still MAYBE, and
 * true once the click is handled or dropped. The clicked view id decides the action: join the
 * channel, open the call-to-action URL, or otherwise open the channel preview.
 */
package com.norvanor.ui.views;

import android.view.View;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedItem;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.log.Logger;
import com.norvanor.util.ChannelSubscriber;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

public final class FeaturedViewHeaderAdapter implements View.OnClickListener
{
    final ChannelPostsView postsView;

    public FeaturedViewHeaderAdapter(ChannelPostsView view)
    {
        this.postsView = view;
    }

    @Override
    public void onClick(final View view)
    {
        // The position is captured before the condition runs, so a later evaluation uses the row
        // that was clicked at that moment.
        final int position = postsView.listView.getPositionForView(view);
        ConditionalMonitor.startWatching(new Condition()
        {
            @Override
            public boolean test() throws ObservableException
            {
                // The list position is one more than the adapter index: a click at position 3
                // reads adapter item 2.
                FeaturedItem item = (FeaturedItem)postsView.adapter.getItem(position - 1);
                final Channel channel = postsView.repository.getChannel(item.channelUri);
                if(channel.exists == TriState.MAYBE)
                {
                    return false;
                }
                else if(channel.exists == TriState.NO)
                {
                    Logger.debug("Cannot handle click on featured post since channelUri=%s does not exist", item.channelUri);
                    return true;
                }

                // The join button subscribes, and the CTA button opens the post's link; any other
                // view, such as the row, title or counts, opens the channel preview.
                if (view.getId() == R.id.join_channel)
                {
                    Logger.debugWithClass("JoinChannel Clicked", ChannelPostsView.class);
                    ChannelSubscriber.subscribeFeatured(channel, postsView.activity, (ImageView)view);
                }
                else if(view.getId() == R.id.channel_post_cta_button)
                {
                    PostAccessState post = postsView.repository.getPost(item.getPostId());

                    if(post.accessState == TriState.MAYBE)
                    {
                        return false;
                    }
                    else if(post.accessState == TriState.NO)
                    {
                        Logger.debug("Cannot click on CTA button for postId=%s since it does not exist", post.id);
                        return true;
                    }


                    // A CTA click on a post without both text and a URL is logged and treated as
                    // done rather than retried.
                    if(!ChannelUtil.hasTextAndUrl(post.callToAction))
                    {
                        Logger.warn("CTA button clicked for non-CTA postId=%s", new Object[]{post.id});
                        return true;
                    }
                    else
                    {
                        String ctaUrl = ChannelUtil.ctaUrl(post.callToAction);
                        ChannelUtil.openCtaUrl(ctaUrl, postsView.activity, postsView.activity.getClass());
                    }
                }
                else
                {
                    Logger.debugWithClass("PreviewChannel Clicked", ChannelPostsView.class);
                    ChannelUtil.openPreview(postsView.context, item.channelUri, com.google.common.base.Optional.of(ChannelSubscribe.Reason.FeaturedChannel));
                }
                return true;
            }
        });
    }
}
