/*
 * Binds the comments of one channel post into a ListView using two row layouts, one for top-level
 * comments and one for replies. The row type depends on how many space-separated parts the comment
 * id has. The constructor starts a condition watcher that fills triggerCommentIds from this
 * channel's comment notifications, and bindView removes a matching notification when its comment
 * is bound. Top-level rows get a tap handler that keeps at most one reply button visible, and a
 * reply button that opens the composer and highlights the row. Highlight state is shared by
 * highlightView, clearHighlight and bindComment, so recycled rows get the right background.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.PageableCursor;
import com.norvanor.async.Value;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelComment;
import com.norvanor.chat.FlaggedChannelPostComment;
import com.norvanor.chat.ChannelNotification;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.PagedAdapter;
import com.norvanor.ui.activities.ChannelDetailsActivity;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.ui.channel.activities.ChannelInviteToBBM;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PipeJoiner;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChannelPostCommentAdapter extends PagedAdapter {
    public boolean pendingLoad = false;
    /**
     * When either replyEnabled or showReplies is true, tapping a row does nothing, because the
     * show/hide listener in bindView checks that both are false.
     */
    public boolean replyEnabled;
    public boolean showReplies;
    private final Channel channel;
    final Context context;
    /**
     * highlightedPosition is -1 when nothing is highlighted. It holds a ListView position, and the
     * matching item is read with getItem(position - 1), so position 0 never maps to a comment.
     */
    private View highlightedView;
    /**
     * Keeps the highlighted comment's id so bindComment can give the highlight colour to whichever
     * recycled view later shows that comment.
     */
    private String highlightedCommentUri;
    private boolean highlightBlocked;
    private int highlightedPosition = -1;
    private final String postUri;
    /**
     * Flag entries for this channel, looked up by the pipe-joined channel uri, post uri and
     * comment id. The lookup is only used for admins in bindComment.
     */
    final SyncedList<FlaggedChannelPostComment> statusStore;
    /**
     * Maps a trigger comment id to its notification id. An entry is removed the first time that
     * comment is bound.
     */
    final HashMap<String, String> triggerCommentIds;
    /**
     * The single reply button currently shown, so that tapping another row can hide it first.
     */
    ImageView visibleReplyButton;
    /**
     * Holds up to 60 fetched avatar values keyed by user uri, so rebinding a row does not fetch
     * the image again.
     */
    private final LruCache<String, Value<DrawableHolder>> avatarCache;
    /**
     * Reads the comment stored on the avatar's tag by bindComment. A comment not posted by the
     * channel, or an activity with no channel uri, opens the invite screen with the user's uri and
     * name. Any other case opens the channel details screen.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            ViewChannelPostActivity activity = (ViewChannelPostActivity) ChannelPostCommentAdapter.this.context;
            ChannelComment comment = (ChannelComment) view.getTag(R.id.channel_comment_avatar);
            Intent intent;
            if (!comment.postedByChannel || StringUtils.isEmpty(activity.getChannelUri())) {
                intent = new Intent(ChannelPostCommentAdapter.this.context, ChannelInviteToBBM.class);
                intent.putExtra("userUri", comment.userUri);
                List<JSONObject> avatarData = comment.avatarImages;
                // The image extra is only added when the comment has at least one avatar image.
                // The best fit is chosen against the contact photo maximum size.
                if (avatarData.size() > 0) {
                    intent.putExtra("imageUri", AdImageInfo.selectBestFit(avatarData, ImageUtil.getContactPhotoMaxSize((ViewChannelPostActivity) ChannelPostCommentAdapter.this.context)).url);
                }
                intent.putExtra("userName", comment.userName);
                ChannelPostCommentAdapter.this.context.startActivity(intent);
                return;
            }
            intent = new Intent(ChannelPostCommentAdapter.this.context, ChannelDetailsActivity.class);
            intent.putExtra("bbm_channel_uri", activity.getChannelUri());
            ChannelPostCommentAdapter.this.context.startActivity(intent);
        }
    };

    /**
     * initViewHolder fills this holder and stores it under the R.id.view_holder tag. replyButton
     * is only filled in bindView for top-level rows, so it is null on reply rows and is checked
     * before use.
     */
    public static final class CommentViewHolder {
        public AvatarView avatar;
        public ImageView replyButton;
        public ImageView reportedIcon;
        public TextView reportedCount;
        public TextView authorName;
        public TextView commentText;
        public TextView timePosted;
        public ImageView blockedIcon;
    }

    @Override
    public final void bindView(View view, Object item) throws ObservableException {
        ChannelComment comment = (ChannelComment) item;
        if (comment != null) {
            ViewChannelPostActivity activity = (ViewChannelPostActivity) this.context;
            // A comment that triggered a notification clears that notification once, and the map
            // entry goes with it.
            if (this.triggerCommentIds.get(comment.commentId) != null) {
                ChannelUtil.removeNotification(this.triggerCommentIds.remove(comment.commentId));
            }
            // Uses the same rule as getItemViewType. For example, an id that splits into three
            // parts takes case 1 and binds at depth 1, while an id with two parts takes case 0.
            switch (comment.commentId.split(" ").length > 2 ? 1 : 0) {
                case 0:
                    // Reply controls are only set up when the channel allows comments and the
                    // comment is not blocked. Otherwise the row is made non-clickable and any
                    // reply button left from an earlier binding of this recycled view is hidden.
                    if (this.channel.commentsEnabled && !comment.blocked) {
                        CommentViewHolder tag = (CommentViewHolder) view.getTag(R.id.view_holder);
                        tag.replyButton = (ImageView) view.findViewById(R.id.channel_post_replyImage);
                        tag.replyButton.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View button) {
                                Logger.debug("replyButton Clicked", ChannelPostCommentAdapter.class);
                                ((ViewChannelPostActivity) ChannelPostCommentAdapter.this.context).openComposer(comment.commentId);
                                tag.replyButton.setVisibility(View.GONE);
                                // getPositionForView relies on the row's direct parent being the
                                // ListView.
                                int positionForView = ((ListView) view.getParent()).getPositionForView(view);
                                ChannelPostCommentAdapter.this.highlightView((View) button.getParent(), positionForView);
                                ((ViewChannelPostActivity) ChannelPostCommentAdapter.this.context).selectedCommentPosition = positionForView;
                            }
                        });
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            public final void onClick(View view) {
                                Logger.debug("showHideReplyButtonListener Clicked", ChannelPostCommentAdapter.class);
                                if (!ChannelPostCommentAdapter.this.replyEnabled && !ChannelPostCommentAdapter.this.showReplies) {
                                    UiUtils.hideSoftKeyboardAndClearFocus((ViewChannelPostActivity) ChannelPostCommentAdapter.this.context, true);
                                    // Tapping a row whose button is showing hides it. Otherwise
                                    // the previously visible button is hidden, the highlight is
                                    // cleared, and this row's button is shown and recorded.
                                    if (tag.replyButton.getVisibility() == View.VISIBLE) {
                                        tag.replyButton.setVisibility(View.GONE);
                                        return;
                                    }
                                    ChannelPostCommentAdapter.this.hideReplyButton();
                                    ChannelPostCommentAdapter.this.clearHighlight();
                                    tag.replyButton.setVisibility(View.VISIBLE);
                                    ChannelPostCommentAdapter.this.visibleReplyButton = tag.replyButton;
                                }
                            }
                        };
                        if (!comment.blocked) {
                            view.setOnClickListener(onClickListener);
                        }
                        // Each bind starts with the reply button hidden. Only a row tap shows it.
                        tag.replyButton.setVisibility(View.GONE);
                    } else {
                        view.setOnClickListener(null);
                        view.setClickable(false);
                        CommentViewHolder holder = (CommentViewHolder) view.getTag(R.id.view_holder);
                        if (holder.replyButton != null) {
                            holder.replyButton.setVisibility(View.GONE);
                        }
                    }
                    bindComment(view, comment, activity, 0);
                    return;
                default:
                    bindComment(view, comment, activity, 1);
                    return;
            }
        }
    }

    public ChannelPostCommentAdapter(PageableCursor<ChannelComment> pageableCursor, Channel channel, String postUri, boolean showReplies, Context context) throws ObservableException {
        // Rows are paged from the cursor with a page size of 40.
        super(pageableCursor, 40);
        this.channel = channel;
        this.postUri = postUri;
        this.avatarCache = new LruCache(60);
        // Loading is only enabled when the cursor already holds items.
        if (pageableCursor.count() > 0) {
            pageableCursor.setLoadEnabled(true);
        }
        this.context = context;
        this.statusStore = (SyncedList) Alaskaki.getDataModel().observeFlaggedChannelPostComment(this.channel.uri);
        this.showReplies = showReplies;
        this.triggerCommentIds = new HashMap();
        ConditionalMonitor.startWatching(new Condition() {
            // Returns false while the notification list is still pending and true once it has been
            // scanned.
            public final boolean test() throws ObservableException {
                ObservableList notifications = Alaskaki.getDataModel().observeChannelNotification();
                if (notifications.isPending()) {
                    return false;
                }
                for (ChannelNotification channelNotification : (List<ChannelNotification>) notifications.get()) {
                    // Only comment-on-post and comment-on-comments notifications for this channel
                    // are recorded, keyed by their triggerCommentId.
                    if ((channelNotification.type == ChannelNotification.NotificationType.CommentOnPost || channelNotification.type == ChannelNotification.NotificationType.CommentOnComments) && ChannelPostCommentAdapter.this.channel.uri.equals(channelNotification.data.optString("channelUri"))) {
                        ChannelPostCommentAdapter.this.triggerCommentIds.put(channelNotification.data.optString("triggerCommentId"), channelNotification.id);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public final View createView(int position, View view, ViewGroup viewGroup) {
        // Type 0 inflates the top-level row and type 1 inflates the reply row. Both get a fresh
        // view holder, so the incoming view is always replaced for these types.
        switch (getItemViewType(position)) {
            case 0:
                view = LayoutInflater.from(this.context).inflate(R.layout.activity_channel_post_comment_row, null);
                initViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.activity_channel_post_comment_reply_row, null);
                initViewHolder(view);
                break;
        }
        return view;
    }

    public final void clearHighlight() {
        // Only acts when a view is stored and the position is above 0. After restoring the colour,
        // all three highlight fields are reset.
        if (this.highlightedView != null && this.highlightedPosition > 0) {
            ChannelComment channelComment = (ChannelComment) getItem(this.highlightedPosition - 1);
            if (channelComment != null) {
                // Restores the row's normal background: the blocked colour for blocked comments,
                // otherwise white or the subcomment colour, depending on
                // highlightBlocked.
                if (this.highlightBlocked) {
                    this.highlightedView.setBackgroundColor(channelComment.blocked ? this.context.getResources().getColor(R.color.channel_post_blocked_comment_color) : Color.WHITE);
                } else {
                    this.highlightedView.setBackgroundColor(channelComment.blocked ? this.context.getResources().getColor(R.color.channel_post_blocked_comment_color) : this.context.getResources().getColor(R.color.channel_post_subcomment_color));
                }
            }
            this.highlightedView = null;
            this.highlightedCommentUri = null;
            this.highlightedPosition = -1;
        }
    }

    public final void highlightView(View view, int position) {
        // Clearing first keeps at most one row highlighted. For example, highlighting list
        // position 3 records the id of item 2. At position 0 no id is recorded.
        clearHighlight();
        this.highlightedPosition = position;
        this.highlightedView = view;
        if (this.highlightedPosition > 0) {
            this.highlightedCommentUri = ((ChannelComment) getItem(this.highlightedPosition - 1)).commentId;
        }
        // highlightBlocked is set to true here, so the next clearHighlight restores white rather
        // than the subcomment colour for unblocked comments.
        this.highlightBlocked = true;
        this.highlightedView.setBackgroundColor(this.context.getResources().getColor(R.color.channel_post_highlight_background));
    }

    private static void initViewHolder(View view) {
        CommentViewHolder commentViewHolder = new CommentViewHolder();
        commentViewHolder.authorName = (TextView) view.findViewById(R.id.channel_post_commentor_name);
        commentViewHolder.commentText = (TextView) view.findViewById(R.id.channel_post_commentor_text);
        commentViewHolder.avatar = (AvatarView) view.findViewById(R.id.channel_post_commentor_photo);
        commentViewHolder.timePosted = (TextView) view.findViewById(R.id.channel_post_timeposted);
        commentViewHolder.reportedIcon = (ImageView) view.findViewById(R.id.channel_post_comment_reported);
        commentViewHolder.reportedCount = (TextView) view.findViewById(R.id.channel_post_comment_reported_count);
        commentViewHolder.blockedIcon = (ImageView) view.findViewById(R.id.channel_post_blocked_subscriber_icon);
        view.setTag(R.id.view_holder, commentViewHolder);
    }

    public final void hideReplyButton() {
        // The field keeps its reference after hiding, so calling this again only hides the same
        // button again.
        if (this.visibleReplyButton != null) {
            this.visibleReplyButton.setVisibility(View.GONE);
        }
    }

    /**
     * depth 0 gives an unblocked row a white background, and depth 1 gives it the subcomment
     * colour. Nothing is bound while the adapter is empty.
     */
    private View bindComment(View view, ChannelComment comment, Activity activity, int depth) throws ObservableException {
        if (getCount() != 0) {
            CommentViewHolder tag = (CommentViewHolder) view.getTag(R.id.view_holder);
            UserProfile user = Alaskaki.getDataModel().getUser(comment.userUri);
            // Author name and avatar come from the channel for channel posts, and from the profile
            // when shareState is YES. In other cases they come from the comment's own name and
            // images.
            if (comment.postedByChannel) {
                tag.authorName.setText(this.channel.name);
                tag.avatar.setContent(this.channel);
            } else if (user.shareState == TriState.YES) {
                tag.authorName.setText(ConversationText.displayName(user));
                tag.avatar.setContent(user);
            } else {
                tag.authorName.setText(comment.userName);
                Value value = (Value) this.avatarCache.get(comment.userUri);
                if (value == null) {
                    List list = comment.avatarImages;
                    if (list != null && list.size() > 0) {
                        // The avatar image is chosen to fit the avatar view's layout height and
                        // cached by user uri. When there are no images, the default avatar is used
                        // and nothing is cached.
                        value = AdImageInfo.selectBestFit(list, tag.avatar.getLayoutParams().height).fetchStatus(this.context);
                        this.avatarCache.put(comment.userUri, value);
                    }
                }
                if (value != null) {
                    tag.avatar.setContent((DrawableHolder) value.get());
                } else {
                    tag.avatar.setContent(R.drawable.default_avatar);
                }
            }
            String join = PipeJoiner.join(this.channel.uri, this.postUri, comment.commentId);
            // Reported state is shown to owners, and to admins only when the flag entry for this
            // comment exists with YES. Everyone else gets both indicators hidden.
            if (this.channel.isOwner || (this.channel.isAdmin && this.statusStore.getByKey(join).exists == TriState.YES)) {
                ChannelUtil.showReportedState(this.channel, comment.flagCount, tag.reportedIcon, tag.reportedCount);
            } else {
                tag.reportedIcon.setVisibility(View.GONE);
                tag.reportedCount.setVisibility(View.GONE);
            }
            // Blocked rows are dimmed to 0.7 alpha and their reply button stops taking clicks.
            // They get the blocked colour unless this is the highlighted view, so the highlight
            // stays visible.
            if (comment.blocked) {
                tag.blockedIcon.setVisibility(View.VISIBLE);
                if (tag.replyButton != null) {
                    tag.replyButton.setClickable(false);
                }
                view.setAlpha(0.7f);
                if (view != this.highlightedView) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.channel_post_blocked_comment_color));
                }
            } else {
                tag.blockedIcon.setVisibility(View.GONE);
                if (tag.replyButton != null) {
                    tag.replyButton.setClickable(true);
                }
                view.setAlpha(1.0f);
                // The highlight colour is chosen by comment id rather than by view, so the
                // highlight follows its comment across view recycling.
                view.setBackgroundColor(TextUtils.equals(comment.commentId, this.highlightedCommentUri) ? this.context.getResources().getColor(R.color.channel_post_highlight_background) : activity.getResources().getColor(depth == 0 ? R.color.white : R.color.channel_post_subcomment_color));
            }
            tag.commentText.setText(comment.text, TextView.BufferType.SPANNABLE);
            TextView textView = tag.timePosted;
            // The timestamp is divided by 1000 before formatting, so 90000 becomes 90. Any value
            // under 1000 gives 0, and the text is left empty.
            Long seconds = Long.valueOf(comment.timestamp / 1000);
            textView.setText(seconds.longValue() > 0 ? TimeFormatter.formatRelativeTime(this.context, seconds.longValue()) : "");
            // The comment is stored on the avatar's tag so the shared avatarClickListener can read
            // it.
            tag.avatar.setTag(R.id.channel_comment_avatar, comment);
            tag.avatar.setOnClickListener(this.avatarClickListener);
        }
        return view;
    }

    /**
     * The two types match the 0 and 1 returned by getItemViewType and handled in createView.
     */
    public int getViewTypeCount() {
        return 2;
    }

    // Comment ids with more than two space-separated parts belong to replies.
    public int getItemViewType(int position) {
        // A negative position, an empty adapter or a null item falls through to type 0.
        if (getCount() > 0 && position >= 0) {
            ChannelComment channelComment = (ChannelComment) getItem(position);
            if (channelComment != null && channelComment.commentId.split(" ").length > 2) {
                return 1;
            }
        }
        return 0;
    }
}
