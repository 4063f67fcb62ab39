/*
 * List adapter for featured channel posts, keyed by post id. All of its state comes from the
 * ChannelPostsView it is given: repository, context, image loader, image cache, click listener and
 * video listener. createView inflates a post row and caches its children in a ChannelPostHolder.
 * bindView fills the row from the channel and post only once both are confirmed to exist, and
 * shows either a video preview or an image sized to the screen width. getItems reorders the items
 * once, on its first call, to follow the featured channel order. getCount reports nothing while
 * the container has no children.
 */
package com.norvanor.ui.views;

import static com.norvanor.ui.views.ChannelPostsView.findTextView;
import static com.norvanor.ui.views.ChannelPostsView.setTextOrHide;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.customControls.LikeableImageView;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedChannel;
import com.norvanor.chat.FeaturedItem;
import com.norvanor.chat.PostAccessState;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.views.ChannelPostsView.ChannelPostHolder;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FeaturedViewAdapter extends ObservableValueAdapter<FeaturedItem, String>
{
    final ChannelPostsView postsView;
    /**
     * Null until the first getItems call; once set, it marks that the reordering has been done.
     */
    private ArrayList<FeaturedItem> orderedItems;

    public FeaturedViewAdapter(ChannelPostsView channelPostsView, Value<List<FeaturedItem>> items)
    {
        super(items);
        postsView = channelPostsView;
    }

    @Override
    protected String getKey(FeaturedItem item)
    {
        return ((FeaturedItem)item).getPostId();
    }

    @Override
    protected void bindView(View view, FeaturedItem item) throws ObservableException
    {
        FeaturedItem featuredItem = (FeaturedItem)item;
        Channel channel = postsView.repository.getChannel(featuredItem.channelUri);
        PostAccessState post = postsView.repository.getPost(featuredItem.getPostId());

        // The row is left as bound before unless both the post and the channel are YES. A MAYBE or
        // NO state returns early, so a reused row can keep showing its earlier content.
        if (post.accessState != TriState.YES || channel.exists != TriState.YES)
        {
            return;
        }

        ChannelPostHolder holder = (ChannelPostHolder)view.getTag(R.id.view_holder);

        // The avatar tag holds the URL loaded last, so a rebind for the same channel skips the
        // image request.
        String oldUrl = (String)holder.avatar.getTag();
        if (oldUrl == null || !oldUrl.equals(channel.avatarUri))
        {
            int avatarSize = postsView.context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
            postsView.imageLoader.loadImageSized(channel.avatarUri, holder.avatar, avatarSize, avatarSize);
            holder.avatar.setTag(channel.avatarUri);
        }
        holder.channelName.setText(channel.name);
        holder.description.setText(channel.description);

        holder.verifiedBadge.setVisibility(channel.verified ? View.VISIBLE : View.GONE);
        holder.joinButton.setVisibility(channel.subscribed || channel.isOwner ? View.GONE : View.VISIBLE);

        // The image and the video are both reset before the media type is chosen, and the old
        // video is released, so a reused row never shows leftovers from the previous post.
        holder.image.setVisibility(View.GONE);
        holder.videoPostView.release();
        holder.videoPostView.setVisibility(View.GONE);
        if (ChannelUtil.hasPlayableMedia(post.video))
        {
            // Passing the shared fullscreenListener lets ChannelPostsView stop any other attached
            // video.
            holder.videoPostView.bind(post.images, channel.uri, post.id, post.video, null, postsView.fullscreenListener, null);
            holder.videoPostView.showPreview();
        }
        else
        {
            // Picked images are cached by post id. A pick is only attempted on a cache miss with a
            // non-empty image list, and a null pick is not cached, so it is tried again on the
            // next bind.
            PostImage postImage = postsView.imageCache.get(post.id);
            if (postImage == null && post.images != null && post.images.size() > 0)
            {
                postImage = PostImageSelector.pickImage(post.images, channel.uri, post.id);
                if (postImage != null)
                {
                    postsView.imageCache.put(post.id, postImage);
                }
            }
            if (postImage != null && !StringUtils.isEmpty(postImage.url))
            {
                Resources resources = postsView.context.getResources();
                int horizontalPadding = 2 * resources.getDimensionPixelSize(R.dimen.post_item_image_margin_left_right);
                int screenWidth = resources.getDisplayMetrics().widthPixels;
                int width = screenWidth - horizontalPadding;
                // The height follows the image aspect ratio at the available width. Example:
                // screen 1080, margin 16 gives width 1048; an 800x600 image then gives height
                // 1048*0.75 = 786.
                int height = (int)(width * ((float)postImage.height / (float)postImage.width));
                int maxImageSize = ImageUtil.getMaxImageDimension(postsView.context);
                // A height above the maximum is clamped and the width is scaled to match. Example
                // with a maximum of 700 and an 800x600 image: width = 800*700/600 = 933, height =
                // 700.
                if (height > maxImageSize)
                {
                    holder.image.getLayoutParams().width = postImage.width * maxImageSize / postImage.height;
                    holder.image.getLayoutParams().height = maxImageSize;
                }
                else
                {
                    holder.image.getLayoutParams().height = height;
                    holder.image.getLayoutParams().width = width;
                }
                postImage.load(holder.image, postsView.imageLoader.getImageCache(),
                               holder.image.getLayoutParams().width, holder.image.getLayoutParams().height);
            }
            else
            {
                // Pending image work on this reused view is cancelled, so an earlier request
                // cannot land on a row that has no image.
                ImageWorker.cancelWork(holder.image);
                holder.image.setVisibility(View.GONE);
            }
        }

        setTextOrHide(holder.title, post.title);
        setTextOrHide(holder.body, ChannelUtil.appendBrowserUrl(post.content, post.video));

        if (ChannelUtil.hasTextAndUrl(post.callToAction))
        {
            holder.ctaButton.setVisibility(View.VISIBLE);
            holder.ctaButton.setText(ChannelUtil.ctaText(post.callToAction));
        }
        else
        {
            holder.ctaButton.setVisibility(View.GONE);
        }

        // post.timestamp is parsed as a decimal long and divided by 1000 before formatting; a
        // non-numeric string throws NumberFormatException.
        holder.timestamp.setText(TimeFormatter.formatRelativeTime(postsView.context, Long.parseLong(post.timestamp) / 1000));

        NumberFormat numberFormat = NumberFormat.getNumberInstance();

        // Empty or null counts are shown as "0" rather than left blank.
        String commentsCount = StringUtils.isEmpty(post.commentsCount) ? "0" : post.commentsCount;
        holder.commentsCount.setText(StringUtils.formatCount(commentsCount, numberFormat));

        String hypesCount = StringUtils.isEmpty(post.hypesCount) ? "0" : post.hypesCount;
        holder.hypesCount.setText(StringUtils.formatCount(hypesCount, numberFormat));

        holder.hypesImage.setLiked(post.isHyped);
    }

    @Override
    public List<FeaturedItem> getItems()
    {
        // Items are placed in featured-channel order, followed by items whose channel is not
        // featured, in HashMap order. Example: items for channels A, B and C with featured order
        // C, A give C, A, B. The map is keyed by channelUri, so only one item per channel
        // survives. The list from super is cleared and refilled in place, so it must be mutable.
        List<FeaturedItem> result;

        if (this.orderedItems == null)
        {
            //use orderedItems as a cache to change order only on first display
            result = super.getItems();

            HashMap<String, FeaturedItem> mapItems = new HashMap<String, FeaturedItem>(result.size());
            for (int index = 0; index < result.size(); index++)
            {
                FeaturedItem item = result.get(index);
                mapItems.put(item.channelUri, item);
            }

            orderedItems = new ArrayList<FeaturedItem>(result.size());
            // Read once at first display; later changes to the featured channel order do not
            // reorder the list.
            List<FeaturedChannel> channels = postsView.repository.observeFeaturedChannel().get();
            for (int index = 0; index < channels.size(); index++)
            {
                FeaturedItem item = mapItems.get(channels.get(index).uri);
                if (item != null)
                {
                    orderedItems.add(mapItems.remove(channels.get(index).uri));
                }
            }
            if (mapItems.size() > 0)
            {
                orderedItems.addAll(mapItems.values());
            }

            result.clear();
            result.addAll(this.orderedItems);
        }
        else
        {
            result = super.getItems();
        }

        return result;
    }

    @Override
    public int getCount()
    {
        // While the container has no children the adapter reports zero rows.
        return (postsView.container.getChildCount() > 0) ? super.getCount() : 0;
    }

    @Override
    protected View createView(int i, View view, ViewGroup viewGroup)
    {
        // A new row is inflated on every call; the view argument is not reused.
        ChannelPostHolder holder = new ChannelPostHolder();

        LayoutInflater layoutInflater = LayoutInflater.from(postsView.context);
        View root = layoutInflater.inflate(R.layout.list_item_channel_post, viewGroup, false);

        // Shows the channel header section, which the post layout keeps hidden by default.
        root.findViewById(R.id.channel_post_preview_header_stub).setVisibility(View.VISIBLE);

        holder.avatar = (ObservingImageView) root.findViewById(R.id.channel_avatar);
        holder.channelName = (TextView) root.findViewById(R.id.channel_name);
        holder.description = (TextView) root.findViewById(R.id.channel_description);
        holder.verifiedBadge = (ImageView) root.findViewById(R.id.channel_show_verified);
        holder.joinButton = (ImageView) root.findViewById(R.id.join_channel);
        holder.image = (ObservingImageView) root.findViewById(R.id.channel_post_image);
        holder.videoPostView = (VideoPostView) root.findViewById(R.id.video_post_view);
        holder.image.setLimitedLengthAnimation(false);
        holder.title = findTextView(root, R.id.channel_post_title);
        holder.body = findTextView(root, R.id.channel_post_body);
        holder.ctaButton = (Button)root.findViewById(R.id.channel_post_cta_button);
        holder.timestamp = findTextView(root, R.id.channel_post_timestamp);

        holder.commentsCount = findTextView(root, R.id.channel_post_comments_count);
        holder.hypesCount = findTextView(root, R.id.channel_post_hypes_count);
        holder.commentsImage = (ImageButton) root.findViewById(R.id.channel_post_comments_image);
        holder.hypesImage = (LikeableImageView) root.findViewById(R.id.channel_post_hypes_image);

        // The root and every clickable child share one listener, which has to tell the clicks
        // apart by view id and list position.
        root.setOnClickListener(postsView.clickListener);
        holder.joinButton.setOnClickListener(postsView.clickListener);
        holder.title.setOnClickListener(postsView.clickListener);
        holder.body.setOnClickListener(postsView.clickListener);
        holder.ctaButton.setOnClickListener(postsView.clickListener);
        holder.timestamp.setOnClickListener(postsView.clickListener);

        holder.commentsCount.setOnClickListener(postsView.clickListener);
        holder.hypesCount.setOnClickListener(postsView.clickListener);
        holder.commentsImage.setOnClickListener(postsView.clickListener);
        holder.hypesImage.setOnClickListener(postsView.clickListener);

        root.setTag(R.id.view_holder, holder);

        return root;
    }
}
