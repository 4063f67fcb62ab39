/*
 * Turns the two report sections into grid rows: a header per section and one row per flagged post
 * or comment. Rows are created hidden with an empty tag. bindItem fills a row only after the
 * activity's loaded flag for that kind is set and the data model returns an existing, accessible
 * entry; otherwise it hides the row and clears the tag's item. Post rows always show the channel
 * avatar, while comment rows choose among the channel avatar, a default avatar, the sender's
 * avatar or a best-fit image.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.PostComment;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.activities.ChannelReportsActivity.ReportItem;
import com.norvanor.ui.activities.ChannelReportsActivity.ReportItemTag;
import com.norvanor.ui.activities.ChannelReportsActivity.ReportItemViews;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PipeJoiner;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.List;

import org.json.JSONObject;

final class ChannelReportsAdapter extends StickyHeaderGridAdapter {

    final ChannelReportsActivity activity;

    ChannelReportsAdapter(ChannelReportsActivity activity, Context context, Value value, TaskExecutor taskExecutor) {
        super(context, value, taskExecutor);
        this.activity = activity;
    }

    /**
     * A comment's id is its key and a post's id is its key, e.g. postId "p1" with commentId "c7"
     * gives "c7", and postId "p1" with an empty commentId gives "p1".
     */
    public Object getKey(Object item) {
        ReportItem reportItem = (ReportItem) item;
        Object key;
        if (StringUtils.isEmpty(reportItem.commentId)) {
            key = reportItem.postId;
        } else {
            key = reportItem.commentId;
        }
        return key;
    }

    /**
     * Key 0 is the posts section and any other key is the comments section, matching POST and
     * COMMENT in the activity.
     */
    public void bindHeader(View headerView, Object item) throws ObservableException {
        Long key = (Long) item;
        ListHeaderView view = (ListHeaderView) headerView;
        if (key == 0L) {
            view.setLeftLabel(activity.baseContext.getResources().getString(R.string.flagged_posts_header));
        } else {
            view.setLeftLabel(activity.baseContext.getResources().getString(R.string.flagged_comments_header));
        }
        view.findViewById(R.id.list_header_content).setBackgroundColor(activity.getResources().getColor(R.color.my_channels_sticky_header_background));
    }

    /**
     * Fills the holder from the data model entry for the report. Both row kinds hide the row and
     * null the tag's item when the lookup is null or not in a YES state, so contextual actions
     * only see bound rows.
     */
    public void bindItem(View convertView, Object item) throws ObservableException {
        ReportItem reportItem = (ReportItem) item;
        ReportItemViews holder = ((ReportItemTag) convertView.getTag()).holder;
        ReportItemTag tag = (ReportItemTag) convertView.getTag();
        if (StringUtils.isEmpty(reportItem.commentId)) {
            PostAccessState post;
            // Until the post reply arrives nothing is touched, so a newly created row stays GONE.
            if (activity.postsLoaded) {
                post = activity.dataStore.getPost(ChannelUtil.pipeJoin(activity.getChannelUri(), reportItem.postId));
                // For a missing or inaccessible post, the item is cleared and the row is hidden.
                if (post == null || post.accessState != TriState.YES) {
                    tag.item = null;
                    convertView.setVisibility(View.GONE);
                } else {
                    tag.item = reportItem;
                    // Post rows always show the channel's avatar at the report photo size.
                    new LegacyImageLoader(activity, activity.getResources().getDimensionPixelSize(R.dimen.channel_reports_photo_size)).loadImage(activity.channelLoader.get().avatarUri, holder.postImage);
                    // An empty title hides the title view rather than leaving a blank line.
                    if (post.title.isEmpty()) {
                        holder.titleView.setVisibility(View.GONE);
                    } else {
                        holder.titleView.setText(post.title);
                        holder.titleView.setVisibility(View.VISIBLE);
                    }
                    holder.contentView.setText(post.content);
                    holder.countView.setText(Long.toString(post.flagCount));
                    holder.timeView.setText(activity.formatDate(post.timestamp));
                    convertView.setVisibility(View.VISIBLE);
                }
            }
        } else if (activity.commentsLoaded) {
            // Comment bodies are looked up by channel URI, post id and comment id joined, the same
            // key the comment request used.
            PostComment comment = activity.dataStore.getComment(PipeJoiner.join(activity.getChannelUri(), reportItem.postId, reportItem.commentId));
            if (comment == null || comment.exists != TriState.YES) {
                tag.item = null;
                convertView.setVisibility(View.GONE);
            } else {
                List<JSONObject> images;
                tag.item = reportItem;
                images = comment.images;
                // Avatar choice in order: comment made as the channel shows the channel avatar; no
                // images shows the default avatar; a sender whose shareState is YES shows their
                // profile avatar; otherwise the image best fitting the view height.
                if (comment.fromChannel) {
                    new LegacyImageLoader(activity, activity.getResources().getDimensionPixelSize(R.dimen.channel_reports_photo_size)).loadImage(activity.channelLoader.get().avatarUri, holder.postImage);
                } else if (images == null || images.size() <= 0) {
                    holder.postImage.setImageDrawable(activity.dataStore.avatarLoader.getDefaultAvatarDrawable());
                } else {
                    UserProfile user = Alaskaki.getDataModel().getUser(comment.senderUri);
                    if (user.shareState == TriState.YES) {
                        holder.postImage.setObservableImage(Alaskaki.getDataModel().getAvatarForUser(user));
                    } else {
                        AdImageInfo bestImage = AdImageInfo.selectBestFit(images, holder.postImage.getLayoutParams().height);
                        // Keeps the existing cached image across rebinds and swaps it only when a
                        // different best fit is picked.
                        if (reportItem.cachedImages == null || !reportItem.cachedImages.isSameAs(bestImage)) {
                            reportItem.cachedImages = bestImage;
                        }
                        holder.postImage.setObservableImage(reportItem.cachedImages.fetchStatus(activity.baseContext));
                    }
                }
                if (comment.userName.isEmpty()) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    // Comments made as the channel show the channel's name, but only when their
                    // own user name is non-empty.

                    if (comment.fromChannel) {
                        holder.titleView.setText(activity.channelLoader.get().name);
                    } else {
                        holder.titleView.setText(comment.userName);
                    }
                    holder.titleView.setVisibility(View.VISIBLE);
                }
                holder.contentView.setText(comment.message);
                holder.countView.setText(Long.toString(comment.flagCount));
                // The numeric timestamp is turned into a string so it follows the same millisecond
                // parsing as post times.
                holder.timeView.setText(activity.formatDate(String.valueOf(comment.timestamp)));
                convertView.setVisibility(View.VISIBLE);
            }
        }
        convertView.setTag(tag);
    }

    public View createHeaderView() {
        return new ListHeaderView(activity.baseContext);
    }

    /**
     * New rows start GONE with a null item so nothing shows until bindItem has data for them.
     */
    public View createItemView(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(activity).inflate(R.layout.activity_channel_reports_item, parent, false);
        ReportItemViews holder = activity.new ReportItemViews();
        holder.postImage = (SquaredObservingImageView) contactView.findViewById(R.id.channel_reports_post_image);
        holder.titleView = (InlineImageTextView) contactView.findViewById(R.id.channel_reports_post_title);
        holder.contentView = (InlineImageTextView) contactView.findViewById(R.id.channel_reports_post_content);
        holder.countView = (TextView) contactView.findViewById(R.id.channel_reports_post_number_count);
        holder.timeView = (TextView) contactView.findViewById(R.id.channel_reports_post_time);
        ReportItemTag tag = activity.new ReportItemTag();
        tag.holder = holder;
        tag.item = null;
        contactView.setTag(tag);
        contactView.setVisibility(View.GONE);
        return contactView;
    }
}
