/*
 * Shows, for one channel, the most recent flagged post or flagged comment, or a no-reports state,
 * plus a caption with the total report count. postsTask and commentsTask each observe their
 * flagged list and record its size in postCount or commentCount. For a non-empty list, the task
 * sends a list-elements request for the first entry, and the response calls refresh(). For an
 * empty list, the task calls refresh() directly. refresh() does nothing until both counts are set,
 * then turns the first post and first comment into timestamps or sentinels and fills either the
 * post layout or the comment layout. setChannel must be called before the tasks evaluate.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.PostComment;
import com.norvanor.chat.FlaggedChannelPostComment;
import com.norvanor.chat.FlaggedChannelPost;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.animation.ChannelListCallback;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PipeJoiner;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLobbyReportsPaneView extends ShadowFrame {
    /**
     * Saved by inflateLayout; the error callbacks and the avatar fetch read it, and the callbacks
     * cast it to Activity.
     */
    Context context;
    private String channel;
    private RelativeLayout noReportLayout;
    private ImageView noReportImage;
    private TextView noReportText;
    private LinearLayout postLayout;
    private ObservingImageView postImage;
    private TextView postTitle;
    private TextView postContent;
    private RelativeLayout commentLayout;
    private SquaredObservingImageView commentUserAvatar;
    private TextView commentUserName;
    private TextView commentTimeStamp;
    private TextView commentPostContent;
    private TextView bottomLabel;
    /**
     * Set only through setActivity and read only when building a LegacyImageLoader for a
     * channel-authored comment avatar, so it must be set before such a comment is shown.
     */
    private Activity activity;
    /**
     * -1 means postsTask has not counted yet; refresh() returns early until both this and
     * commentCount are 0 or more.
     */
    private int postCount = -1;
    private int commentCount = -1;
    private final BbmdsModel service = Alaskaki.getDataModel();
    private ObservableList<FlaggedChannelPost> postsResult;
    private ObservableList<FlaggedChannelPostComment> commentsResult;
    private FlaggedChannelPost firstPost;
    private FlaggedChannelPostComment firstComment;
    /**
     * Image last chosen for a non-sharing commenter's avatar, kept so a refresh that picks the
     * same image does not start a new fetch.
     */
    private AdImageInfo avatarSource;
    /**
     * Image handler for the shown post, kept across refreshes and dropped when a post with a
     * different id is shown.
     */
    private PostImage postImageHandler;

    public ChannelLobbyReportsPaneView(Context context) {
        super(context);
    }

    public ChannelLobbyReportsPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLobbyReportsPaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void inflateLayout(Context context) {
        super.inflateLayout(context);
        this.context = context;

        // Sets the pane layout first, since every view looked up below uses an id from that
        // layout.
        setViewStub(R.layout.activity_owned_channel_reports_pane);
        this.noReportLayout = (RelativeLayout) this.findViewById(R.id.channel_report_pane_no_report_layout);
        this.noReportImage = (ImageView) this.findViewById(R.id.channel_report_pane_no_report_image);
        this.noReportText = (TextView) this.findViewById(R.id.channel_report_pane_no_report_text);
        this.postLayout = (LinearLayout) this.findViewById(R.id.channel_report_pane_post_layout);
        this.postImage = (ObservingImageView) this.findViewById(R.id.channel_report_pane_post_image);
        this.postImage.setLimitedLengthAnimation(false);
        this.postTitle = (InlineImageTextView) this.findViewById(R.id.channel_report_pane_post_text_title);
        this.postContent = (InlineImageTextView) this.findViewById(R.id.channel_report_pane_post_text_content);
        this.commentLayout = (RelativeLayout) this.findViewById(R.id.channel_report_pane_comment_layout);
        this.commentUserAvatar = (SquaredObservingImageView) this.findViewById(R.id.channel_report_pane_comment_user_avatar);
        this.commentUserAvatar.setLimitedLengthAnimation(false);
        this.commentUserName = (TextView) this.findViewById(R.id.channel_report_pane_comment_user_name);
        this.commentTimeStamp = (TextView) this.findViewById(R.id.channel_report_pane_comment_time_stamp);
        this.commentPostContent = (TextView) this.findViewById(R.id.channel_report_pane_comment_post_content);
        this.bottomLabel = (TextView) ((TextView) this.findViewById(R.id.channel_report_pane_bottom_label));
    }

    public final ObservableMonitor postsTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // The rest of the body runs only while isLoaded() returns false on the observed list.
            postsResult = service.observeFlaggedChannelPost(channel);
            if (!postsResult.isLoaded()) {
                // Records the count refresh() waits for; a non-empty list fetches its first post,
                // and an empty one refreshes at once so the no-reports state can appear.
                postCount = postsResult.get().size();
                if (postCount > 0) {
                    firstPost = postsResult.get().get(0);
                    if (firstPost != null && firstPost.exists == TriState.YES) {
                        List<JSONObject> elements = new ArrayList<>();
                        try {
                            JSONObject element = new JSONObject();
                            // The element id is channel and post id joined by pipeJoin, the same
                            // key refresh() later passes to service.getPost.
                            element.put("id", ChannelUtil.pipeJoin(channel, firstPost.id));
                            elements.add(element);
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                        // Channel name plus a random UUID gives a fresh id per request; it is set
                        // as the request cookie and used as the key the callback subscribes under.
                        String channelRequestId = channel + UUID.randomUUID().toString();

                        final ApiClient.Requests.RequestListElements requestListElementsRequest =
                            BbmdsModel.DefaultModel.requestListElements(elements, "post");
                        requestListElementsRequest.cookie(channelRequestId);
                        final ChannelListCallback channelListCallback = new ChannelListCallback() {
                            @Override
                            public void onListElements() {
                                refresh();
                            }

                            @Override
                            public void onError(String message) {
                                // This cast requires the inflating context to be an Activity.
                                UiUtils.showSnackbarWithDuration((Activity) context, message, Snackbar.LENGTH_LONG);
                            }
                        };
                        // Subscribing before sending means the callback is registered by the time
                        // the request goes out.
                        channelListCallback.subscribe(channelRequestId, ChannelLobbyReportsPaneView.this);
                        service.sendRequest(requestListElementsRequest);
                    }
                } else {
                    // An empty list has nothing to fetch; if commentCount is still -1, this
                    // refresh() returns without changing the views.
                    refresh();
                }
            }
        }
    };

    public final ObservableMonitor commentsTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Mirrors postsTask for flagged comments; the element id joins channel, post id and
            // comment id, the key refresh() passes to service.getComment.
            commentsResult = service.observeFlaggedChannelPostComment(channel);
            if (!commentsResult.isLoaded()) {
                // Same role as postCount in postsTask: refresh() stays idle while this is -1.
                commentCount = commentsResult.get().size();
                if (commentCount > 0) {
                    firstComment = commentsResult.get().get(0);
                    if (firstComment != null && firstComment.exists == TriState.YES) {
                        List<JSONObject> elements = new ArrayList<>();
                        try {
                            JSONObject element = new JSONObject();
                            element.put("id", PipeJoiner.join(channel, firstComment.postId, firstComment.id));
                            elements.add(element);
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                        String channelRequestId = channel + UUID.randomUUID().toString();

                        final ApiClient.Requests.RequestListElements requestListElementsRequest =
                            BbmdsModel.DefaultModel.requestListElements(elements, "comment");
                        requestListElementsRequest.cookie(channelRequestId);
                        final ChannelListCallback channelListCallback = new ChannelListCallback() {
                            @Override
                            public void onListElements() {
                                refresh();
                            }

                            @Override
                            public void onError(String message) {
                                UiUtils.showSnackbarWithDuration((Activity) context, message, Snackbar.LENGTH_LONG);
                            }
                        };
                        channelListCallback.subscribe(channelRequestId, ChannelLobbyReportsPaneView.this);
                        service.sendRequest(requestListElementsRequest);
                    }
                } else {
                    // With no flagged comments, refresh() runs now and shows the post side or the
                    // no-reports state once postCount is known.
                    refresh();
                }
            }
        }
    };

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs refresh() as an observable evaluation over the same counts and first entries the two
     * tasks set.
     */
    public final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            refresh();
        }
    };

    public final void refresh() throws ObservableException {
        // A count of -1 means its task has not reported yet, so the views are left as they are
        // rather than showing one side before the other is known.
        if (postCount < 0 || commentCount < 0) {
            return;
        }

        // Both lists empty: both content layouts are hidden and the none caption replaces the
        // count caption.
        if (postCount == 0 && commentCount == 0) {
            postLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            noReportLayout.setVisibility(View.VISIBLE);
            bottomLabel.setText(getResources().getString(R.string.reports_caption_none));
            return;
        }

        // Each side becomes 0 when there is nothing to show (empty list or item marked NO), -1
        // when the lookup returned null or existence is unknown, and otherwise its timestamp.
        Long lastPostTimeStamp;
        PostAccessState channelPost = new PostAccessState();
        if (postCount == 0) {
            lastPostTimeStamp = 0L;
        } else {
            channelPost = service.getPost(ChannelUtil.pipeJoin(channel, firstPost.id));
            if (channelPost == null) {
                lastPostTimeStamp = -1L;
            } else {
                // The post side's value is the time it was posted, used only when the post exists.
                if (channelPost.exists == TriState.YES) {
                    lastPostTimeStamp = Long.valueOf(channelPost.timestamp);
                } else if (channelPost.exists == TriState.NO) {
                    lastPostTimeStamp = 0L;
                } else {
                    lastPostTimeStamp = -1L;
                }
            }
        }

        Long postCommentTimeStamp;
        PostComment postComment = new PostComment();
        if (commentCount == 0) {
            postCommentTimeStamp = 0L;
        } else {
            postComment = service.getComment(PipeJoiner.join(channel, firstComment.postId, firstComment.id));
            if (postComment == null) {
                postCommentTimeStamp = -1L;
            } else {
                // The comment side's value is its timestamp, used only when the comment exists.
                if (postComment.exists == TriState.YES) {
                    postCommentTimeStamp = Long.valueOf(postComment.timestamp);
                } else if (postComment.exists == TriState.NO) {
                    postCommentTimeStamp = 0L;
                } else {
                    postCommentTimeStamp = -1L;
                }
            }
        }

        // While either side is -1 nothing is redrawn; the pane waits for a later refresh from the
        // pending request.
        if (lastPostTimeStamp > -1 && postCommentTimeStamp > -1) {
            // show whichever reported item is more recent
            if (lastPostTimeStamp > postCommentTimeStamp) {
                // A strictly newer post wins and a tie falls to the comment branch; for example,
                // post 0 (no posts) against comment 1700 shows the comment.
                postLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                noReportLayout.setVisibility(View.GONE);
                // A cached handler for another post id is cleared so the image below is picked for
                // the post now shown.
                if (postImageHandler != null && !channelPost.id.equals(postImageHandler.postId)) {
                    postImageHandler = null;
                }
                List<JSONObject> images = channelPost.images;
                if (!images.isEmpty()) {
                    if (postImageHandler == null) {
                        postImageHandler = PostImageSelector.pickImage(images, channel, channelPost.id);
                    }
                    if (postImageHandler != null) {
                        postImage.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = postImage.getLayoutParams();
                        // The image is requested at the size in the view's layout params, which
                        // can be the MATCH_PARENT or WRAP_CONTENT constants rather than pixel
                        // sizes.
                        int desiredWidth = layoutParams.width;
                        int desiredHeight = layoutParams.height;
                        postImageHandler.load(postImage, null, desiredWidth, desiredHeight);
                    }
                } else {
                    postImage.setVisibility(View.GONE);
                }
                // An empty title hides the title view; the content text is set in every case.
                if (channelPost.title.isEmpty()) {
                    postTitle.setVisibility(View.GONE);
                } else {
                    postTitle.setText(channelPost.title);
                    postTitle.setVisibility(View.VISIBLE);
                }
                postContent.setText(channelPost.content);
            } else {
                // Comment branch: only the comment layout is visible.
                postLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                noReportLayout.setVisibility(View.GONE);
                // Comments posted as the channel show the channel's avatar, and only when
                // its avatarState is YES.
                if (postComment.fromChannel) {
                    // The avatar loader sizes images from a dimension resource read through
                    // activity, so setActivity must have supplied it.
                    if (service.getChannel(channel).avatarState == TriState.YES) {
                        LegacyImageLoader legacyImageLoader = new LegacyImageLoader(this.activity, this.activity.getResources().getDimensionPixelSize(R.dimen.channel_report_pane_comment_avatar_size));
                        legacyImageLoader.loadImage(service.getChannel(channel).avatarUri, this.commentUserAvatar);
                    }
                    commentUserName.setText(service.getChannel(channel).name);
                } else {
                    // For other senders, a shared profile (shareState YES) shows the user's
                    // avatar. Otherwise the best-fit image from the comment's images is used,
                    // chosen by the avatar's height. With no images, the default avatar drawable
                    // is shown.
                    UserProfile userProfile = Alaskaki.getDataModel().getUser(postComment.senderUri);
                    if (userProfile.shareState == TriState.YES) {
                        this.commentUserAvatar.setObservableImage(Alaskaki.getDataModel().getAvatarForUser(userProfile));
                    } else {
                        List<JSONObject> images = postComment.images;
                        if (images != null && images.size() > 0) {
                            int height = this.commentUserAvatar.getLayoutParams().height;
                            AdImageInfo adImageInfo = AdImageInfo.selectBestFit(images, height);
                            // The image is swapped only when the new pick differs from
                            // avatarSource, so repeated refreshes of one comment reuse the running
                            // fetch.
                            if (avatarSource == null || !avatarSource.isSameAs(adImageInfo)) {
                                avatarSource = adImageInfo;
                                this.commentUserAvatar.setObservableImage(avatarSource.fetchStatus(context));
                            }
                        } else {
                            this.commentUserAvatar.setImageDrawable(service.avatarLoader.getDefaultAvatarDrawable());
                        }
                    }
                }
                // Channel-authored comments already got the channel's name above.
                if (!postComment.fromChannel) {
                    commentUserName.setText(postComment.userName);
                }
                // The timestamp is divided by 1000 before formatting; for example, 1700000 becomes
                // 1700, while any value under 1000 becomes 0 and leaves the time text blank.
                long commentTimeTaken = Long.valueOf(postComment.timestamp) / 1000;
                commentTimeStamp.setText(commentTimeTaken > 0 ? TimeFormatter.formatTime(context, commentTimeTaken) : "");
                commentPostContent.setText(postComment.message);
            }
            // The caption counts both lists; for example, 2 flagged posts and 3 flagged comments
            // put 5 into reports_caption.
            bottomLabel.setText(String.format(getResources().getString(R.string.reports_caption), postCount + commentCount));
        }
    }
}
