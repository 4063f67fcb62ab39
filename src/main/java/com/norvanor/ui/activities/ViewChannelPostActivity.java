/*
 * Shows one channel post with its comment thread, and lets members hype the post, comment, reply,
 * report and manage comments. onCreate builds the header row and two monitors: postRefresher reads
 * the channel into postInfo and sets preview mode and the comment controls, and postDataLoader
 * reads the post, marks it read and passes it to bindPost, which renders the header and starts
 * loadComments. onResume starts postRefresher before postDataLoader, since bindPost dereferences
 * postInfo; onPause stops every monitor through stopLoaders and saves the open input panel so it
 * can be reopened. Comments are sent from either the keyboard send action or the panel's send
 * button, and long-pressed comments get a contextual menu built by populateMenu and handled by
 * handleItemClick.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.chat.ApiClient.Requests.ChannelMarkAsVisited;
import com.norvanor.chat.ApiClient.Requests.ChannelMarkPostAsHyped;
import com.norvanor.chat.ApiClient.Requests.ChannelMarkPostsAsRead;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelComment;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ContextAwareLayout;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.BrirotoPanel;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ChannelPostCommentAdapter;
import com.norvanor.ui.animation.ChannelPostCommentCallback;
import com.norvanor.ui.views.ChannelPostCommentListView;
import com.norvanor.ui.views.VideoPostView;
import com.norvanor.util.ChannelSubscriber;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContextualMenuCallback so that commentSelectionHelper can call back into toTitle,
 * onItemClicked, populateMenu and handleItemClick when comments are long-pressed.
 */
public class ViewChannelPostActivity extends ChannelBaseActivity implements ContextualMenuHandler.ContextualMenuCallback {
    /**
     * Matches a whole word made of C or c followed by eight hex digits, such as "c12ab34cd";
     * because of CASE_INSENSITIVE the hex part may also be upper case. A comment containing a
     * match is not sent.
     */
    static final Pattern postKeyPattern = Pattern.compile("\\b[Cc][0-9a-f]{8}\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Matches any whole word of exactly eight hex digits, such as "12AB34CD". A longer word such
     * as "12ab34cd5" does not match, because \b needs a word boundary on both sides of the eight
     * digits.
     */
    static final Pattern hexIdPattern = Pattern.compile("\\b[0-9a-f]{8}\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Shared data model, fetched once when the activity is constructed; both monitors and the menu
     * task read from it.
     */
    final BbmdsModel dataClient = Alaskaki.getDataModel();
    /**
     * Latest post record set by postDataLoader outside preview mode. In preview mode it stays
     * unset, so onPrepareOptionsMenu and the copy action check it for null.
     */
    ChannelPostData postData;
    /**
     * Post key from the "PostKey" intent extra; it goes into every hype, read, comment and report
     * request.
     */
    String postKey;
    /**
     * Channel URI and post key joined by a single space. It names the cached comment list in
     * loadComments.
     */
    private String commentListKey;
    /**
     * Comment cursor that each loadComments call replaces; it stays null until the first load,
     * which is how bindPost knows whether to load.
     */
    PageableCursor<ChannelComment> commentList;
    private ObservableMonitor postRefresher;
    private ObservableMonitor postDataLoader;
    /**
     * Id of the comment that the next sent comment replies to; empty means a top-level comment.
     * openCommentPanel sets it, sending or a back press that closes the panel clears it, and it is
     * saved in the instance state.
     */
    String parentCommentId;
    /**
     * Lower panel mode recorded by stopLoaders and in the saved state; onResume reopens this mode
     * when it is not null.
     */
    private EmoticonInputPanel.LowerPanelMode lowerPanelMode;
    /**
     * True once the post has been seen to exist. postDataLoader uses it to tell a post that has
     * been deleted from one that has not loaded yet; stopLoaders resets it.
     */
    boolean postLoaded;
    /**
     * Set when the post is judged removed. It makes isAccessAllowed return false and makes
     * finishActivity show the removed text.
     */
    boolean postRemoved;
    private LinkifyTextView postTitleView;
    private LinkifyTextView postBodyView;
    private Button postCtaButton;
    ImageButton commentsButton;
    ImageButton readButton;
    private TextView postTimestampView;
    TextView commentsCountView;
    private TextView postHypesCountView;
    TextView readCountView;
    private ObservingImageView postImageView;
    private ImageButton postHypesButton;
    private ImageView postReportedIcon;
    private TextView postReportedCountView;
    private VideoPostView videoPostView;
    /**
     * Image picked by PostImageSelector in bindPost. It is only reassigned when a non-empty image
     * list arrives, and the image click listener reads the current value.
     */
    PostImage postImage;
    private ObservableMonitor commentLoadingTask;
    TextView commentsDisabledView;
    View commentsMessageBar;
    ImageView commentsMessageImage;
    TextView commentsMessageText;
    ProgressBar commentsProgressBar;
    EditText commentInput;
    EmoticonInputPanel inputPanel;
    /**
     * Starts from the intent's preview extra, then postRefresher recomputes it as neither
     * subscribed nor admin. In preview mode the hype, comment and image taps only show a join
     * toast.
     */
    boolean previewMode;
    /**
     * Channel record read by postRefresher; it is null until that monitor first evaluates, so
     * onActivityResult and the menu task check it before use.
     */
    Channel postInfo;
    SafeValidator safeValidator;
    /**
     * Optional text id from the intent, passed on to image loading and to the video view.
     */
    private String sharedPostTextId;
    /**
     * Metadata that the media area was last bound with; bindPost redoes the media area when
     * metadata first appears.
     */
    private JSONObject postMetadata;
    /**
     * Concatenated JSON of the images last bound; bindPost compares against it to avoid reloading
     * an unchanged image.
     */
    private String lastImagesKey;
    private ContextualMenuHandler<ChannelComment> commentSelectionHelper;
    /**
     * Menu visibility task; onPrepareOptionsMenu stops and replaces it each time the menu is
     * prepared.
     */
    private ConditionalMonitor menuUpdateTask;
    ChannelsMainToolbar toolbar;
    ChannelPostCommentListView commentListView;
    public ChannelPostCommentAdapter commentAdapter;
    /**
     * List position of the comment that Reply was chosen on, taken from commentSelectionHelper.
     */
    public int selectedCommentPosition;
    /**
     * Styles the toolbar and holds the primary options menu once onCreateOptionsMenu runs.
     */
    private ToolbarStyler toolbarMenuHelper = null;

    /**
     * Builds the views and defines the two monitors without starting them; onResume starts them.
     * The header row is added to the comment list as a list header, so it scrolls with the
     * comments. The post key and the preview flags come from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_post_comment_view);
        getWindow().setBackgroundDrawable(null);

        EmoticonPanelViewLayout rootLayout = (EmoticonPanelViewLayout) this.findViewById(
                R.id.channel_post_comment_root_view);
        commentListView = (ChannelPostCommentListView) findViewById(
                R.id.channel_post_comment_listview);
        inputPanel = (EmoticonInputPanel) findViewById(
                R.id.emoticon_input_panelinPost);
        // The panel's action listener is actionListener, whose onSendClicked is the second path
        // that sends comments.
        rootLayout.setEmoticonInputPanel(inputPanel);
        inputPanel.setOnActionClickedListener(this.actionListener);
        toolbar = (ChannelsMainToolbar) this.findViewById(
                R.id.channels_main_toolbar);
        // The title starts empty. The toolbar is then bound to this channel's URI, and its
        // refreshTask is started in onResume and stopped in stopLoaders.
        this.setupToolbarWithTitle(toolbar, "");
        toolbar.setPrivateChannelIcon(this);
        toolbarMenuHelper = new ToolbarStyler(this, toolbar);
        toolbarMenuHelper.applyChannelToolbarStyle(toolbar);
        toolbar.bindChannel(this, getChannelUri());
        commentInput = inputPanel.getMessageInput();
        //Setup the header
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because ListView.addHeaderView below attaches it as the first
        // row of the list.
        View headerView = inflater.inflate(
                R.layout.activity_channel_post_headerrow, null);

        postTitleView = (LinkifyTextView) headerView.findViewById(
                R.id.post_title_overlay);
        postBodyView = (LinkifyTextView) headerView.findViewById(
                R.id.post_body);
        // Tapping the post body closes any open keyboard or emoticon panel.
        postBodyView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputPanel.closeLowerPanel();
                }
            }
        );
        postCtaButton = (Button) headerView.findViewById(R.id.post_cta_button);
        postTimestampView = (TextView) headerView.findViewById(
                R.id.post_timestamp);
        this.commentsCountView = (TextView) headerView.findViewById(
                R.id.post_comments_count);
        this.postHypesCountView = (TextView) headerView.findViewById(
                R.id.post_hypes_count);
        this.postImageView = (ObservingImageView) headerView.findViewById(
                R.id.post_image);
        this.commentsButton = (ImageButton) headerView.findViewById(
                R.id.post_comments_button);
        this.postHypesButton = (ImageButton) headerView.findViewById(
                R.id.post_hypes_button);
        this.postReportedIcon = (ImageView) headerView.findViewById(
                R.id.post_reported);
        this.postReportedCountView = (TextView) headerView.findViewById(
                R.id.post_reported_count);
        this.readButton = (ImageButton) headerView.findViewById(
                R.id.post_read_button);
        this.readCountView = (TextView) headerView.findViewById(
                R.id.post_read_count);
        this.videoPostView = (VideoPostView) headerView.findViewById(
                R.id.video_post_view);
        // Sends the inverse of postData.isHyped; the button icon is not changed here, because
        // bindPost sets it from the hasHyped value the next time it runs.
        this.postHypesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!previewMode) {
                            boolean hyped = !postData.isHyped;
                            ChannelMarkPostAsHyped request =
                                    BbmdsModel.DefaultModel.channelMarkPostAsHyped(
                                            getChannelUri(),
                                            hyped,
                                            postKey);
                            Alaskaki.getDataModel().sendRequest(request);
                        } else {
                            // A throwaway Toast only supplies the default gravity and offsets; the
                            // y offset is raised by the custom toast bottom margin before the join
                            // message is shown.
                            UiUtils.dismissTransientMessages();
                            Toast toast = new Toast(ViewChannelPostActivity.this);
                            UiUtils.showToastAtPosition(
                                    ViewChannelPostActivity.this,
                                    getString(R.string.join_channel_image_toast_string),
                                    toast.getGravity(),
                                    toast.getXOffset(),
                                    toast.getYOffset() + getResources().getDimensionPixelOffset(
                                            R.dimen.view_custom_toast_root_margin_bottom),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
        );

        commentListView.addHeaderView(headerView);

        this.commentsMessageBar = findViewById(
                R.id.channel_posts_comments_message_bar);
        // Hidden until commentLoadingTask reports that comments are loading or that loading
        // failed.
        commentsMessageBar.setVisibility(View.GONE);
        this.commentsProgressBar = (ProgressBar) findViewById(
                R.id.channel_posts_comments_progress_bar);
        this.commentsMessageImage = (ImageView) findViewById(
                R.id.channel_posts_comments_message_image);
        this.commentsMessageText = (TextView) findViewById(
                R.id.channel_posts_comments_message_text);
        commentsDisabledView = (TextView) findViewById(R.id.comments_disabled);
        // Empty means the next comment is top-level rather than a reply.
        parentCommentId = "";

        // Re-reads the channel and reconfigures the comment controls; every evaluation replaces
        // the send and click listeners on the input and buttons.
        postRefresher = new ObservableMonitor() {
            @Override
            public void evaluate()
                    throws ObservableException {
                postInfo = dataClient.getChannel(getChannelUri());
                // Overrides the intent's preview flag: a user who is neither subscribed nor an
                // admin sees the post in preview mode.
                previewMode = !postInfo.subscribed && !postInfo.isAdmin;
                // The adapter may not exist yet; loadComments passes previewMode to a new adapter
                // when it creates one.
                if (commentAdapter != null) {
                    commentAdapter.showReplies = previewMode;
                }
                // The visited request is only sent for subscribers.
                if (postInfo.subscribed) {
                    ChannelMarkAsVisited request = BbmdsModel.DefaultModel.channelMarkAsVisited(
                            postInfo.uri);
                    Alaskaki.getDataModel().sendRequest(request);
                }
                // The comment controls are only set up for members (membership YES) or in preview
                // mode; for membership NO or MAYBE outside preview, this evaluation changes none
                // of them.
                if (postInfo.membership == TriState.YES || previewMode) {
                    if (postInfo.commentsEnabled) {
                        // Keyboard send path; its steps are the same as those in
                        // actionListener.onSendClicked.
                        commentInput.setOnEditorActionListener(
                                new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId,
                                                                  KeyEvent event) {
                                        // Any send action is reported as handled, even with empty
                                        // text, so the IME does not run its default action.
                                        boolean handled = false;
                                        if (actionId == EditorInfo.IME_ACTION_SEND) {

                                            final String originalMessage = commentInput.getText().toString().trim();
                                            final String chatMessage;
                                            if (!TextUtils.isEmpty(originalMessage)) {
                                                // Collapses every whitespace run to one space, so
                                                // "hi  \n  there" is sent as "hi there".
                                                chatMessage = originalMessage
                                                        .replaceAll("\\s+", " ");
                                            } else {
                                                chatMessage = originalMessage;
                                            }
                                            handled = true;
                                            if (!TextUtils.isEmpty(chatMessage)) {
                                                Matcher postKeyMatcher = postKeyPattern
                                                        .matcher(chatMessage);
                                                Matcher hexIdMatcher = hexIdPattern
                                                        .matcher(chatMessage);
                                                // Text matching either pattern is kept in the input
                                                // and not sent. The snackbar explains why, and when
                                                // it is dismissed the input gets focus again and the
                                                // keyboard is shown.
                                                if (postKeyMatcher.find() || hexIdMatcher.find()) {
                                                    // comment contains post PIN
                                                    // Close the keyboard
                                                    inputPanel.closeLowerPanel();

                                                    // Don't clear the input field
                                                    // Show snackbar
                                                    UiUtils.showSnackbarWithCallback(
                                                            ViewChannelPostActivity.this,
                                                            getString(R.string.channel_post_comment_PIN_in_comment),
                                                            new Snackbar.Callback() {
                                                                @Override
                                                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                                                    b();
                                                                }

                                                                public void b() {
                                                                    Logger.info(
                                                                            "Snackbar onDismissed",
                                                                            ViewChannelPostActivity.class);
                                                                    commentInput.requestFocus();
                                                                    UiUtils.showSoftKeyboard(
                                                                            ViewChannelPostActivity.this);
                                                                }
                                                            });
                                                    // Focus is dropped while the snackbar is up; the
                                                    // dismissal callback requests it again.
                                                    commentInput.clearFocus();
                                                } else {
                                                    //Clear the input field and hide keyboard
                                                    commentInput.setText("");
                                                    inputPanel.closeLowerPanel();
                                                    // The channel URI plus a random UUID gives a unique
                                                    // request id. It is sent with the comment and also
                                                    // used to register the result callback below.
                                                    final String requestId = postInfo.uri + UUID.randomUUID().toString();
                                                    // With no reply target the comment is top-level;
                                                    // otherwise the same request also carries
                                                    // parentCommentId.
                                                    if (StringUtils.isNullOrEmpty(parentCommentId)) {
                                                        Alaskaki.getDataModel().sendRequest(
                                                                BbmdsModel.DefaultModel.postChannelComment(
                                                                        getChannelUri(),
                                                                        chatMessage,
                                                                        requestId,
                                                                        postKey));
                                                    } else {
                                                        Alaskaki.getDataModel().sendRequest(
                                                                BbmdsModel.DefaultModel
                                                                        .postChannelComment(
                                                                                getChannelUri(),
                                                                                chatMessage,
                                                                                requestId,
                                                                                postKey)
                                                                        .parentId(
                                                                                parentCommentId));
                                                    }
                                                    // Clears the reply highlight and the reply target so
                                                    // that the next comment is top-level.
                                                    if (commentAdapter != null) {
                                                        commentAdapter.clearHighlight();
                                                    }
                                                    parentCommentId = "";
                                                    // onSparseElements redraws the list and refreshes
                                                    // the adapter; showError shows the string for
                                                    // errorId with a duration of -1, which equals
                                                    // Snackbar.LENGTH_SHORT.
                                                    ChannelPostCommentCallback callback = new ChannelPostCommentCallback() {
                                                        @Override
                                                        public void onSparseElements() {
                                                            commentListView.invalidate();
                                                            if (commentAdapter != null) {
                                                                commentAdapter
                                                                        .notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void showError(int errorId) {
                                                            String errorMessage = getString(
                                                                    errorId);
                                                            UiUtils.showSnackbarWithDuration(
                                                                    ViewChannelPostActivity.this,
                                                                    errorMessage,
                                                                    -1);
                                                        }
                                                    };
                                                    // The callback is keyed to this activity and
                                                    // registered under requestId, the same id that was
                                                    // sent with the comment request.
                                                    callback.subscriptionKey = ViewChannelPostActivity.this;
                                                    Alaskaki.getDataModel().inboxAdapter
                                                            .registerCookieListener(requestId,
                                                                    callback,
                                                                    ViewChannelPostActivity.this);
                                                }
                                            }
                                        }
                                        return handled;
                                    }
                                });
                        // The message image is shown only on a load error; tapping it calls
                        // loadComments again to retry.
                        commentsMessageImage.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadComments();
                                    }
                                });
                        // Opens the keyboard composer for a top-level comment when comments are
                        // enabled and preview is off; in preview mode it shows the join toast;
                        // otherwise it does nothing.
                        commentsButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (postInfo.commentsEnabled && !previewMode) {
                                            openComposer("");
                                        } else if (previewMode) {
                                            UiUtils.dismissTransientMessages();
                                            Toast toast = new Toast(
                                                    ViewChannelPostActivity.this);
                                            UiUtils.showToastAtPosition(
                                                    ViewChannelPostActivity.this,
                                                    getString(R.string.join_channel_image_toast_string),
                                                    toast.getGravity(),
                                                    toast.getXOffset(),
                                                    toast.getYOffset() + getResources()
                                                            .getDimensionPixelOffset(
                                                                    R.dimen.view_custom_toast_root_margin_bottom),
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                        // Drops focus when the panel is not visible, so the keyboard does not
                        // target a hidden field.
                        if (inputPanel.getVisibility() != View.VISIBLE) {
                            commentInput.clearFocus();
                        }
                        // The panel is only made visible for enabled comments outside preview; in
                        // preview mode its visibility is left as it is.
                        if (postInfo.commentsEnabled && !previewMode) {
                            inputPanel.setVisibility(View.VISIBLE);
                        }
                        commentsProgressBar.setVisibility(View.VISIBLE);
                        commentsCountView.setVisibility(View.VISIBLE);
                        commentsButton.setVisibility(View.VISIBLE);
                        commentsDisabledView.setVisibility(View.GONE);
                    } else {
                        inputPanel.setVisibility(View.GONE);
                        commentsProgressBar.setVisibility(View.GONE);
                        commentsCountView.setVisibility(View.GONE);
                        commentsButton.setVisibility(View.GONE);
                        if (postInfo.membership == TriState.YES) {
                            commentsDisabledView.setVisibility(View.VISIBLE);
                        }
                        commentInput.clearFocus();
                        commentListView.setAdapter(null);
                    }
                    // The read button and count are shown to admins; this branch does not hide
                    // them for others.
                    if (postInfo.isAdmin) {
                        readButton.setVisibility(View.VISIBLE);
                        readCountView.setVisibility(View.VISIBLE);
                    }
                    // When comments are disabled the panel is also closed, the comments button
                    // stops taking clicks, and an existing adapter is told that replies are off.
                    if (!postInfo.commentsEnabled) {
                        inputPanel.closeLowerPanel();
                        inputPanel.setVisibility(View.GONE);
                        commentsButton.setClickable(false);
                        if (commentAdapter != null) {
                            commentAdapter.replyEnabled = postInfo.commentsEnabled;
                        }
                    }
                }
            }
        };

        // Long-press selection of comments drives the contextual menu through this activity's
        // callback methods; the toolbar id is passed to the handler.
        commentSelectionHelper = new ContextualMenuHandler<>(this, this, commentListView, R.id.channels_main_toolbar);
        // Plain taps on comment rows get no list-level handler.
        commentListView.setOnItemClickListener(null);

        postKey = getIntent().getStringExtra("PostKey");
        commentListKey = getChannelUri() + " " + postKey;
        // Initial preview flag; postRefresher later overwrites it from the channel state.
        previewMode = getIntent().getBooleanExtra("com.norvanor.ui.activities.extra_channel_post_preview", false);
        sharedPostTextId = getIntent().getStringExtra("com.norvanor.ui.activities.shared_channel_post_text_id");

        // Copied into a final local so that the monitor below can capture it.
        final String key = postKey;
        // Resolves the post from one of three sources, in order: the live post, the post-access
        // lookup in preview mode, or the JSON preview passed in the intent.
        postDataLoader = new ObservableMonitor() {
            @Override
            public void evaluate()
                    throws ObservableException {
                if (!previewMode) {
                    postData = (ChannelPostData) dataClient
                            .observeChannelPost(getChannelUri()).getByKey(key);
                    // The post exists: it is marked read and bound. This dereferences postInfo, so
                    // postRefresher must have run first.
                    if (postData.exists == TriState.YES) {
                        // The read request is sent on each evaluation while isRead is false for a
                        // subscriber, and only for this one key.
                        if (!postData.isRead && postInfo.subscribed) {
                            List<String> posts = new ArrayList<>();
                            posts.add(key);
                            ChannelMarkPostsAsRead request = BbmdsModel.DefaultModel.channelMarkPostsAsRead(
                                    getChannelUri(),
                                    posts);
                            dataClient.sendRequest(request);
                        }
                        // Set before bindPost. If it later stops existing, the next branch then
                        // treats the post as removed.
                        postLoaded = true;
                        bindPost(postData.images, postData.title, postData.body,
                                postData.isHyped, postData.hypesCount, postData.commentsCount,
                                postData.readCount, String.valueOf(postData.timestamp), postData.isReported, postData.flagCount,
                                postData.callToAction, postData.video);
                    } else if (postLoaded) {
                        postRemoved = true;
                        finishActivity();
                    } else {
                        String previewPostData = getIntent().getStringExtra(
                                "com.norvanor.ui.activities.extra_channel_post_preview_data");
                        if (!StringUtils.isNullOrEmpty(previewPostData)) {
                            //Let's show some preview data
                            try {
                                // Reads the keys "postImages", "postTitle" and "postContent";
                                // optString returns "" for a missing key, so a missing title hides
                                // the title view.
                                JSONObject previewData = new JSONObject(previewPostData);
                                JSONArray images = previewData.optJSONArray( "postImages");
                                List<JSONObject> imagesEmbedded = new ArrayList<>();
                                if (images != null) {
                                    for (int i = 0; i < images.length(); i++) {
                                        imagesEmbedded.add(images.optJSONObject(i));
                                    }
                                }
                                String body = previewData.optString("postContent");
                                // The preview has no counts, hype, timestamp, CTA or video: counts
                                // are "0", and a null time hides the timestamp.
                                bindPost(imagesEmbedded,
                                        previewData.optString("postTitle"),
                                        body,
                                        false,
                                        "0",
                                        "0",
                                        "0",
                                        null,
                                        false,
                                        0,
                                        null,
                                        null);
                            } catch (JSONException e) {
                                // Malformed preview JSON is logged and the header is left unbound.
                                Logger.logJson(e);
                            }
                        }
                    }
                } else {
                    // In preview mode the post is looked up by the channel URI and the post key
                    // piped together.
                    PostAccessState state = dataClient.getPost(ChannelUtil.pipeJoin(getChannelUri(), key));
                    // The activity only closes as removed when the network is up, access is NO,
                    // and the viewer is subscribed or an admin; an offline NO falls through to the
                    // preview data.
                    if (ChannelUtil.isNetworkUp(ViewChannelPostActivity.this)
                            && state.accessState == TriState.NO
                            && postInfo != null
                            && (postInfo.subscribed || postInfo.isAdmin)) {
                        postRemoved = true;
                        finishActivity();
                    } else if (state.accessState == TriState.YES) {
                        bindPost(
                                state.images,
                                state.title,
                                state.content,
                                state.isHyped,
                                state.hypesCount,
                                state.commentsCount,
                                state.readCount,
                                state.timestamp,
                                state.isReported,
                                state.flagCount,
                                state.callToAction,
                                state.video);
                    } else {
                        String previewPostData = getIntent().getStringExtra(
                                "com.norvanor.ui.activities.extra_channel_post_preview_data");
                        if (!StringUtils.isNullOrEmpty(previewPostData)) {
                            //Let's show some preview data
                            try {
                                JSONObject previewData = new JSONObject(previewPostData);
                                JSONArray images = previewData.optJSONArray("postImages");
                                List<JSONObject> imagesEmbedded = new ArrayList<>();
                                if (images != null) {
                                    for (int i = 0; i < images.length(); i++) {
                                        imagesEmbedded.add(images.optJSONObject(i));
                                    }
                                }
                                String body = previewData.optString("postContent");
                                bindPost(imagesEmbedded,
                                        previewData.optString("postTitle"),
                                        body,
                                        false,
                                        "0",
                                        "0",
                                        "0",
                                        null,
                                        false,
                                        0,
                                        null,
                                        null);
                            } catch (JSONException e) {
                                Logger.logJson(e);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Saves the reply target and the lower panel mode so that a recreated activity can reopen the
     * composer in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("ParentCommentID", parentCommentId);
        savedInstanceState.putSerializable("LowerPanelMode", lowerPanelMode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        parentCommentId = savedInstanceState.getString("ParentCommentID");
        lowerPanelMode = (EmoticonInputPanel.LowerPanelMode) savedInstanceState.getSerializable(
                "LowerPanelMode");
    }

    /**
     * Detaches listeners and releases the input panel. Nulling inputPanel is what the delayed
     * runnable in openCommentPanel checks for.
     */
    @Override
    public void onDestroy() {
        if (commentInput != null) {
            commentInput.setOnFocusChangeListener(null);
            commentInput.setOnKeyListener(null);
            commentInput = null;
        }

        if (inputPanel != null) {
            inputPanel.setStickerPickerListener(null);
            inputPanel.setOnCartClickedListener(null);
            inputPanel.setOnActionClickedListener(null);
            inputPanel.release();
            inputPanel.removeAllViews();
            inputPanel = null;
        }

        commentSelectionHelper.release();
        // Stops the toolbar's refresh task and clears its view references.
        if (toolbar != null) {
            ChannelsMainToolbar mainToolbar = toolbar;
            if (mainToolbar.refreshTask != null) {
                mainToolbar.refreshTask.stop();
            }
            mainToolbar.headerClickListener = null;
            mainToolbar.channelNameView = null;
            mainToolbar.statusMessageView = null;
            mainToolbar.avatarView = null;
            mainToolbar.privateIcon = null;
            mainToolbar.refreshTask.stop();
        }

        if (videoPostView != null) {
            videoPostView.release();
        }

        super.onDestroy();
    }

    /**
     * After a pause, the panel mode saved by stopLoaders wins; the "startComment" extra only opens
     * the keyboard composer when no mode was saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("startComment", false) && lowerPanelMode == null) {
            openComposer(parentCommentId);
        } else if (lowerPanelMode != null) {
            openCommentPanel(parentCommentId, lowerPanelMode);
        }
        // Starts postRefresher before postDataLoader, because bindPost, which the loader calls,
        // reads fields of postInfo.
        toolbar.refreshTask.start();
        if(postRefresher != null){
            postRefresher.start();
        }
        if(postDataLoader != null){
            postDataLoader.start();
        }
        if (commentLoadingTask != null) {
            commentLoadingTask.start();
        }
        // Refreshes the comment rows that were bound before the pause.
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        Alaskaki.getNotificationManager().postUnreadSummary();
        // dispatchRead gets postKey here and null in stopLoaders, so the key is set only while the
        // activity is resumed.
        Alaskaki.getNotificationManager().dispatchRead(postKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoaders();
    }

    /**
     * Stops all monitors, ends selection, pauses video and closes the panel. Resetting postLoaded
     * means that, after the next resume, a missing post falls back to preview data instead of
     * closing the activity.
     */
    private void stopLoaders() {
        postRemoved = postLoaded = false;
        toolbar.refreshTask.stop();
        if (this.postDataLoader != null) {
            this.postDataLoader.stop();
        }
        if (this.commentLoadingTask != null) {
            this.commentLoadingTask.stop();
        }
        if (this.postRefresher != null) {
            this.postRefresher.stop();
        }
        if (this.menuUpdateTask != null) {
            this.menuUpdateTask.stop();
        }
        Alaskaki.getNotificationManager().dispatchRead(null);
        // The mode must be read before closeLowerPanel below closes the panel; onResume reopens
        // this mode.
        lowerPanelMode = inputPanel.getLowerPanelMode();
        inputPanel.closeLowerPanel();
        if (commentSelectionHelper != null) {
            commentSelectionHelper.finishActionMode();
        }
        if (videoPostView != null) {
            if (videoPostView.videoView != null) {
                videoPostView.videoView.pause();
            }
        }
    }

    /**
     * Creates a fresh comment cursor and adapter on each call; bindPost makes the first call, and
     * the error image retries through it.
     */
    final void loadComments() {
        JSONObject paraList = new JSONObject();
        try {
            paraList.put("id", commentListKey);
            // Observes the cached list under the "channelPostComment" type with commentListKey as
            // its id.
            commentList = Alaskaki.getDataModel().observeCached(
                    new EntityKey("channelPostComment", commentListKey),
                    true,
                    ChannelComment.class);
            // The loading monitor is created and started only once; it reads the commentList field
            // on each evaluation, so it follows the newest cursor after a retry.
            if (this.commentLoadingTask == null) {
                commentLoadingTask = new ObservableMonitor() {

                    @Override
                    public void evaluate() throws ObservableException {
                        // Handle displaying the loading message
                        boolean loading = commentList.isLoading();
                        boolean error = commentList.hasError();
                        // An error takes precedence over loading: it shows the red problem text
                        // and the retry image; while loading, a spinner and black text are shown;
                        // otherwise the bar is hidden.
                        if (error) {
                            commentsMessageBar.setVisibility(View.VISIBLE);
                            commentsProgressBar.setVisibility(View.GONE);
                            commentsMessageImage.setVisibility(View.VISIBLE);
                            commentsMessageText.setTextColor(getResources().getColor(
                                    R.color.red));
                            commentsMessageText.setText(R.string.channel_post_comment_problem_loading);
                        } else if (loading) {
                            commentsMessageBar.setVisibility(View.VISIBLE);
                            commentsProgressBar.setVisibility(View.VISIBLE);
                            commentsMessageImage.setVisibility(View.GONE);
                            commentsMessageText.setText(R.string.channel_post_comment_loading_comments);
                            commentsMessageText.setTextColor(getResources().getColor(
                                    R.color.black));
                        } else {
                            commentsMessageBar.setVisibility(View.GONE);
                        }
                    }
                };
                commentLoadingTask.start();
            }
            // A new adapter is built with the current postInfo, post key and preview flag, and
            // replaces any earlier one in the list.
            commentAdapter = new ChannelPostCommentAdapter(commentList, postInfo,
                    postKey, previewMode, this);
            commentListView.setAdapter(commentAdapter);
        } catch (Exception e) {
            Logger.error("error in searching: " + e,
                    new Object[0]);
        }
    }

    /**
     * Sets the reply target at once but opens the panel in the given mode 200 ms later; a
     * non-empty comment id asks the list to scroll when its size changes.
     */
    private void openCommentPanel(String commentID, EmoticonInputPanel.LowerPanelMode mode) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // check in case the activity exits while this is pending
                if (inputPanel != null) {
                    inputPanel.setLowerPanel(mode);
                }
            }
        }, 200);
        parentCommentId = commentID;
        if (!commentID.isEmpty()) {
            commentListView.scrollOnSizeChange = true;
        }
    }

    /**
     * Opens the keyboard composer; an empty id means a top-level comment, any other id makes the
     * comment a reply.
     */
    public final void openComposer(String commentId) {
        openCommentPanel(commentId, EmoticonInputPanel.LowerPanelMode.Keyboard);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with RESULT_FIRST_USER reposts with the returned image, which needs the
        // channel record.
        if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {
            if (postInfo == null) {
                // postInfo hasn't finished being set yet
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        postInfo = dataClient.getChannel(getChannelUri());
                        if (postInfo.membership == TriState.MAYBE) {
                            // postInfo still hasn't finished being set yet
                            return false;
                        }
                        ChannelUtil.repostWithImage(data, ViewChannelPostActivity.this, postInfo);
                        return true;
                    }
                });
            } else {
                ChannelUtil.repostWithImage(data, this, postInfo);
            }
        }

        // Request 100 with RESULT_OK is passed to the shared-post result handler.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ChannelUtil.handleSharedPostResult(this, data);
        }
    }

    /**
     * Renders the header. The media area is only rebuilt when the images or metadata change;
     * title, body, CTA, counts, timestamp and badge are refreshed on every call; the first call
     * for a member, with comments enabled, also loads the comments.
     */
    final void bindPost(List<JSONObject> images, String title, String postContent,
                        boolean hasHyped, String hyped, String leaveMessage, String readCount,
                        String time, boolean reported, long reportCount, JSONObject callToAction, JSONObject post_metadata) {
        //Add the image to the header

        String imagesKey;
        // The key is the images' JSON strings concatenated; for two images {"w":1} and {"w":2} it
        // is {"w":1}{"w":2}. A null list gives "null", but a null list also forces a rebuild
        // below.
        if (images == null) {
            imagesKey = "null";
        } else {
            StringBuilder builder = new StringBuilder();
            for (JSONObject image : images) {
                builder.append(image.toString());
            }
            imagesKey = builder.toString();
        }
        // Rebuilds media on the first call, when images is null, when the image JSON differs from
        // the last call, or when metadata appears for the first time.
        if(lastImagesKey == null || images == null
                || !lastImagesKey.equals(imagesKey)
                || (postMetadata == null && post_metadata != null)){
            lastImagesKey = imagesKey;
            postMetadata = post_metadata;
            // An empty or null list keeps the previously picked postImage.
            if (images != null && images.size() > 0) {
                postImage = PostImageSelector.pickImage(
                        images,
                        getChannelUri(),
                        postKey);
            }
            // Posts with preview metadata are shown in the video post view
            if (ChannelUtil.hasPlayableMedia(post_metadata)) {
                // Playable metadata takes priority over any image; the video view gets the images,
                // post key, metadata and text id, and shows its preview.
                videoPostView.bind(images, getChannelUri(), postKey, post_metadata, sharedPostTextId, null, null, null);
                videoPostView.showPreview();
            } else if (postImage != null && !StringUtils.isNullOrEmpty(postImage.url)) {
                final List<JSONObject> finalImages = images;
                PostImage toLoad = postImage;
                // Scales the image to screen width while keeping its aspect ratio: a 800x600 image
                // on a 1080 px screen gets a height of 600 / 800 * 1080 = 810.
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int imageHeight =
                        (int) ((float) toLoad.height / toLoad.width * screenWidth);

                int maxImageDimension = ImageUtil.getMaxImageDimension(this);
                // Clamps to the maximum dimension: with a maximum of 700, the 800x600 image gets a
                // height of 700 and a width of 700 * 800 / 600 = 933 in integer arithmetic.
                if (imageHeight > maxImageDimension) {
                    postImageView.getLayoutParams().height = maxImageDimension;
                    postImageView.getLayoutParams().width = maxImageDimension * toLoad.width / toLoad.height;
                } else {
                    postImageView.getLayoutParams().height = imageHeight;
                    postImageView.getLayoutParams().width = screenWidth;
                }

                toLoad.loadImage(postImageView, null,
                                 postImageView.getLayoutParams().width, postImageView.getLayoutParams().height, sharedPostTextId);
                postImageView.setLimitedLengthAnimation(false);
                // Opens the gallery with the tallest image; when that is the one already shown,
                // its local path is passed instead of the URL.
                postImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!previewMode) {
                            UiUtils.dismissTransientMessages();
                            Intent intent = new Intent(getApplicationContext(),
                                                       ChannelPostPhotoGalleryActivity.class);
                            String imageToViewUrl = PostImageSelector.urlOfTallest(finalImages);
                            if (imageToViewUrl.equals(postImage.url)) {
                                intent.putExtra("imageUri", postImage.localPath);
                            } else {
                                intent.putExtra("imageUri", imageToViewUrl);
                            }
                            intent.putExtra("mimeType", postImage.type);
                            intent.putExtra("postId", postKey);
                            startActivity(intent);
                        } else {
                            UiUtils.dismissTransientMessages();
                            Toast toast = new Toast(
                                    ViewChannelPostActivity.this);
                            UiUtils.showToastAtPosition(
                                    ViewChannelPostActivity.this,
                                    getString(R.string.join_channel_image_toast_string),
                                    toast.getGravity(),
                                    toast.getXOffset(),
                                    toast.getYOffset() + getResources()
                                            .getDimensionPixelOffset(
                                                    R.dimen.view_custom_toast_root_margin_bottom),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else {
                this.postImageView.setVisibility(View.GONE);
            }
        }

        if (StringUtils.isNullOrEmpty(title)) {
            postTitleView.setVisibility(View.GONE);
        } else {
            postTitleView.setVisibility(View.VISIBLE);
            postTitleView.setText(title);
        }
        // The body gets the browser URL from the metadata appended and is set as spannable text.
        postBodyView.setText(ChannelUtil.appendBrowserUrl(postContent, post_metadata), TextView.BufferType.SPANNABLE);

        // The CTA button appears only when the action has both text and a URL; tapping it opens
        // that URL.
        if (ChannelUtil.hasTextAndUrl(callToAction)) {
            postCtaButton.setVisibility(View.VISIBLE);
            postCtaButton.setText(ChannelUtil.ctaText(callToAction));
            postCtaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelUtil.openCtaUrl(ChannelUtil.ctaUrl(callToAction), ViewChannelPostActivity.this, ViewChannelPostActivity.class);
                }
            });
        } else {
            postCtaButton.setVisibility(View.GONE);
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // An empty count string is shown as "0"; counts are formatted with the default locale's
        // number format.
        hyped = hyped.isEmpty() ? "0" : hyped;
        postHypesCountView.setText(StringUtils.formatCount(hyped, numberFormat));
        postHypesButton.setImageResource(hasHyped
                ? R.drawable.ic_feeds_like_selected
                : R.drawable.ic_feeds_like);
        // Makes the menu be prepared again, which replaces menuUpdateTask.
        invalidateOptionsMenu();
        // The comment count is only updated when comments are enabled, and the read count only for
        // admins.
        if (postInfo.commentsEnabled) {
            leaveMessage = leaveMessage.isEmpty() ? "0" : leaveMessage;
            commentsCountView.setText(StringUtils.formatCount(leaveMessage, numberFormat));

        }
        if (postInfo.isAdmin) {
            readCount = readCount.isEmpty() ? "0" : readCount;
            readCountView.setText(StringUtils.formatCount(readCount, numberFormat));
        }
        if(time != null){
            postTimestampView.setVisibility(View.VISIBLE);
            // The time is milliseconds as text: "1500" gives 1 second, which is formatted; "999"
            // gives 0, which shows an empty label. A null time hides the view.
            postTimestampView.setText(
                    Long.valueOf(time) / 1000 > 0
                            ? TimeFormatter.formatTimestamp(ViewChannelPostActivity.this, Long.valueOf(time) / 1000)
                            : "");
        } else {
            postTimestampView.setVisibility(View.GONE);
        }
        ChannelUtil.showSubscriberBadge(postInfo, reportCount, reported, postReportedIcon, postReportedCountView);
        // Reads the channel afresh; comments load only once, while commentList is still null, for
        // a member with comments enabled.
        Channel channelDatastore = dataClient.getChannel(getChannelUri());
        if (channelDatastore.membership == TriState.YES && commentList == null && postInfo.commentsEnabled) {
            loadComments();
        }
    }

    /**
     * A removed post denies access; otherwise preview mode grants it, or the base class decides.
     */
    @Override
    public final boolean isAccessAllowed() throws ObservableException {
        return !this.postRemoved && (this.previewMode || super.isAccessAllowed());
    }

    /**
     * The removed text is set before stopLoaders runs, because stopLoaders resets postRemoved to
     * false.
     */
    @Override
    public final void finishActivity() throws ObservableException {
        super.finishActivity();
        inputPanel.setVisibility(View.GONE);
        if (this.postRemoved) {
            ((TextView) this.findViewById(R.id.view_channel_removed_overlay_text)).setText(
                    getString(R.string.post_removed));
        }
        stopLoaders();
    }

    @Override
    public final String getChannelUri() {
        return super.getChannelUri();
    }

    /**
     * When back closes an open panel it also drops the reply highlight and target; only with no
     * panel open does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (inputPanel.closeLowerPanel()) {
            if (commentAdapter != null) {
                commentAdapter.clearHighlight();
            }
            parentCommentId = "";
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the inflated menu in the styler and gives the repost button the light icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channels_view_post_menu_items, menu);
        ToolbarStyler styler = this.toolbarMenuHelper;
        styler.primaryMenu = menu;
        Menu styledMenu = styler.primaryMenu;
        if (styledMenu != null) {
            MenuItem repostItem = styledMenu.findItem(R.id.button_repost);
            if (repostItem != null) {
                repostItem.setIcon(R.drawable.ic_light_repost);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Item visibility depends on data that may not be loaded yet, so a monitor applies it once the
     * data resolves; any earlier running task is stopped first.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (menu != null) {
            if (menuUpdateTask != null && menuUpdateTask.running) {
                menuUpdateTask.stop();
            }
            menuUpdateTask = new ConditionalMonitor() {
                @Override
                public boolean isSatisfied() throws ObservableException {
                    boolean updated = false;
                    if (!previewMode) {
                        // Waits until both the channel membership and the post existence are no
                        // longer MAYBE.
                        if (postInfo != null
                                && postInfo.membership != TriState.MAYBE
                                && postData != null
                                && postData.exists != TriState.MAYBE) {
                            // Forward is shown unless the channel is private and the viewer is not
                            // an admin; repost also needs the post to have no CTA.
                            boolean showForward = !postInfo.isPrivate || postInfo.isAdmin;
                            boolean showRepost = !(postInfo.isPrivate && !postInfo.isAdmin)
                                    && !previewMode
                                    && !ChannelUtil.hasTextAndUrl(postData.callToAction);

                            MenuItem repostItem = menu.findItem(R.id.button_repost);
                            if (repostItem != null) {
                                repostItem.setVisible(showRepost);
                            }
                            MenuItem menuRepostItem = menu.findItem(R.id.menu_repost);
                            if (menuRepostItem != null) {
                                menuRepostItem.setVisible(showRepost);
                            }
                            MenuItem forwardItem = menu.findItem(R.id.menu_share);
                            if (forwardItem != null) {
                                forwardItem.setVisible(showForward);
                            }
                            // For non-admins, exactly one of Report and Remove complaint is shown,
                            // depending on whether the post is reported; admins see neither.
                            boolean showReport = !postInfo.isAdmin && !postData.isReported;
                            MenuItem reportItem = menu.findItem(R.id.menu_report_post);
                            if (reportItem != null) {
                                reportItem.setVisible(showReport);
                            }
                            boolean showRemoveComplaint = !postInfo.isAdmin && postData.isReported;
                            MenuItem complaintItem = menu.findItem(R.id.menu_remove_report_post);
                            if (complaintItem != null) {
                                complaintItem.setVisible(showRemoveComplaint);
                            }
                            MenuItem copyItem = menu.findItem(R.id.menu_copy);
                            if (copyItem != null) {
                                copyItem.setVisible(true);
                            }
                            updated = true;
                        }
                    } else {
                        // In preview mode the same removal rule as in postDataLoader applies; with
                        // access YES, Join and Preview are shown and report and repost are hidden.
                        PostAccessState state = dataClient.getPost(ChannelUtil.pipeJoin(getChannelUri(), postKey));
                        if (state.accessState != TriState.MAYBE) {
                            if (ChannelUtil.isNetworkUp(ViewChannelPostActivity.this)
                                    && state.accessState == TriState.NO
                                    && postInfo != null
                                    && (postInfo.subscribed || postInfo.isAdmin)) {
                                postRemoved = true;
                                finishActivity();
                            } else if (state.accessState == TriState.YES) {
                                MenuItem join = menu.findItem(R.id.menu_join);
                                if (join != null) {
                                    join.setVisible(true);
                                }
                                MenuItem preview = menu.findItem(R.id.menu_preview);
                                if (preview != null) {
                                    preview.setVisible(true);
                                }
                                MenuItem report = menu.findItem(R.id.menu_report_post);
                                if (report != null) {
                                    report.setVisible(false);
                                }
                                MenuItem removeComp = menu.findItem(R.id.menu_remove_report_post);
                                if (removeComp != null) {
                                    removeComp.setVisible(false);
                                }
                                MenuItem repost = menu.findItem(R.id.button_repost);
                                if (repost != null) {
                                    repost.setVisible(false);
                                }
                                MenuItem menuRepost = menu.findItem(R.id.menu_repost);
                                if (menuRepost != null) {
                                    menuRepost.setVisible(false);
                                }
                            }
                            // Any resolved state counts as done, including NO without removal,
                            // which leaves the items unchanged.
                            updated = true;
                        }
                    }
                    return updated;
                }
            };
            menuUpdateTask.start();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.menu_share:
                ChannelUtil.shareChannelPost(this, getChannelUri(), postKey);
                break;
            case R.id.menu_report_post:
                ChannelUtil.reportPost(this, getChannelUri(), postKey);
                break;
            case R.id.menu_remove_report_post:
                ChannelUtil.unflagPost(getChannelUri(), postKey);
                break;
            case R.id.menu_copy:
                if (postData != null) {
                    ChannelUtil.copyPinToClipboard(this, this, postData.body);
                }
                break;
            case R.id.button_repost:
            case R.id.menu_repost:
                // Picks the image the same way bindPost does and opens the channel picker with the
                // post's title, body and that image URL.
                List<JSONObject> images = postData.images;
                String selectedImage = null;
                if (images != null && images.size() > 0) {
                    selectedImage = PostImageSelector.pickImage(
                            images,
                            postInfo.uri,
                            postKey).url;
                }
                ChannelUtil.openChannelPicker(this, postData.title, postData.body, selectedImage, postKey);
                break;
            case R.id.menu_preview:
                ChannelUtil.openPreview(this, getChannelUri(), com.google.common.base.Optional.of(ChannelSubscribe.Reason.SocialInvitation));
                break;
            case R.id.menu_join:
                ChannelSubscriber.subscribeWithDialog(postInfo, this, null, ChannelSubscribe.Reason.SocialInvitation);
                break;
            default:
                // Unknown items are logged and then passed to the base class, whose result is
                // returned.
                Logger.error("Unexpected other menu selected",
                        new Object[0]);
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public final String toTitle(Object item) {
        // Returns null for every item.
        return null;
    }

    @Override
    public final void onItemClicked(Object item) {
    }

    /**
     * Acts only when exactly one comment is selected; for any other selection count it returns
     * false.
     */
    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList selection) {
        boolean result = false;
        if (selection.size() == 1) {
            ChannelComment selectedComment = (ChannelComment) selection.get(0);
            switch (menuItem.getItemId()) {
                case (R.id.actionmode_menu_channel_delete_comment): {
                    ChannelUtil.deleteComment(getChannelUri(), postKey, selectedComment.commentId, this);
                    result = true;
                    break;
                }
                case (R.id.actionmode_menu_channel_report_comment): {
                    // Report and Remove complaint share one item id; the action depends on
                    // isReported, matching the label that populateMenu chose.
                    if (selectedComment.isReported) {
                        ChannelUtil.unflagChannelComment(getChannelUri(), postKey, selectedComment.commentId);
                    } else {
                        ChannelUtil.reportChannelComment(
                            this,
                            getChannelUri(),
                            postKey,
                            selectedComment.commentId);
                    }
                    result = true;
                    break;
                }
                case (R.id.actionmode_menu_channel_copy_comment): {
                    ChannelUtil.copyPinToClipboard(this, this, selectedComment.text);
                    result = true;
                    break;
                }
                case (R.id.actionmode_menu_channel_reply_comment): {
                    if (postInfo.commentsEnabled) {
                        openComposer(selectedComment.commentId);
                    }
                    // The checked position is recorded even when comments are disabled and the
                    // composer does not open.
                    selectedCommentPosition = commentSelectionHelper.checkedPosition;
                    result = true;
                    break;
                }
                case (R.id.actionmode_menu_channel_block_subscriber):
                    ChannelUtil.blockSubscriber(this, selectedComment, postInfo, postKey);
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the action menu for members outside preview mode; in other cases the menu is
     * cleared and left empty.
     */
    @Override
    public final void populateMenu(ActionMode actionMode, Menu menu, ArrayList selection) {
        int itemCount = selection.size();
        if (itemCount > 0) {
            menu.clear();
            Channel channelInfo =
                    Alaskaki.getDataModel().getChannel(getChannelUri());
            if (channelInfo.membership == TriState.YES && !previewMode) {
                commentSelectionHelper.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (itemCount == 1) {
                    ChannelComment selectedComment = (ChannelComment) selection.get(0);
                    if (selectedComment != null) {
                        MenuInflater inflater = actionMode.getMenuInflater();
                        inflater.inflate(R.menu.actionmode_channel_viewpost,
                                menu);
                        commentSelectionHelper.setTitle(selectedComment.userName);
                        //If the comment is a nested reply, don't show the reply button.
                        if (selectedComment.commentId.split(" ").length > 2) {
                            menu.findItem(R.id.actionmode_menu_channel_reply_comment)
                                    .setVisible(false);
                        } else if (commentAdapter != null) {
                            commentAdapter.hideReplyButton();
                            int highlightPosition = commentSelectionHelper.checkedPosition;
                            View item = commentAdapter.getView(highlightPosition, null,
                                                               commentListView);
                            if (item != null) {
                                commentAdapter
                                        .highlightView(item, commentSelectionHelper.checkedPosition);
                            }
                        }
                        // Admins get Delete and, for comments that are neither a moderator's nor
                        // their own, Block with the commenter's name.
                        if (channelInfo.isAdmin) {
                            menu.add(Menu.NONE, R.id.actionmode_menu_channel_delete_comment,
                                    Menu.NONE, getString(R.string.delete_comment)).setIcon(
                                    R.drawable.ic_delete);

                            if (!selectedComment.isModerator && !selectedComment.isSelf) {
                                menu.add(Menu.NONE, R.id.actionmode_menu_channel_block_subscriber,
                                        Menu.NONE,
                                        String.format(getString(R.string.channel_block_subscriber),
                                                selectedComment.userName)).setIcon(
                                        R.drawable.ic_meeting_decline);
                            }
                        } else {
                            // Non-admins get a single report item whose label depends on whether
                            // the comment is already reported.
                            if(selectedComment.isReported) {
                                menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_comment,
                                        Menu.NONE,
                                        getString(R.string.channel_post_secondary_slidemenu_remove_complaint))
                                        .setIcon(R.drawable.ic_header_channel_report);
                            } else {
                                menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_comment,
                                        Menu.NONE, getString(R.string.channel_post_comment_report))
                                        .setIcon(R.drawable.ic_header_channel_report);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Only onSendClicked does any work; the other callbacks are empty or return null or false, so
     * attachments, pictures and extra panels are unavailable here.
     */
    private final EmoticonInputPanel.ActionListener actionListener = new EmoticonInputPanel.ActionListener() {
        @Override
        public ContextAwareLayout createMorePanel() {
            return null;
        }

        @Override
        public void onSendClicked() {
            final String originalMessage = commentInput.getText().toString().trim();
            final String chatMessage;
            if (!TextUtils.isEmpty(originalMessage)) {
                chatMessage = originalMessage.replaceAll("\\s+", " ");
            } else {
                return;
            }


            Matcher postKeyMatcher = postKeyPattern.matcher(chatMessage);
            Matcher hexIdMatcher = hexIdPattern.matcher(chatMessage);
            // Text matching either key pattern stays in the input with an explanation; when the
            // snackbar is dismissed, the focus and keyboard come back.
            if (postKeyMatcher.find() || hexIdMatcher.find()) {
                // comment contains post PIN
                // Close the keyboard
                inputPanel.closeLowerPanel();

                // Don't clear the input field
                // Show snackbar
                UiUtils.showSnackbarWithCallback(
                        ViewChannelPostActivity.this,
                        getString(R.string.channel_post_comment_PIN_in_comment),
                        new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                b();
                            }

                            public void b() {
                                Logger.info("Snackbar onDismissed",
                                        ViewChannelPostActivity.class);
                                commentInput.requestFocus();
                                UiUtils.showSoftKeyboard(ViewChannelPostActivity.this);
                            }
                        });
                commentInput.clearFocus();
            } else {
                //Clear the input field and hide keyboard
                commentInput.setText("");
                inputPanel.closeLowerPanel();

                // The unique request id is sent with the comment and used to register the result
                // callback.
                final String requestId = postInfo.uri + UUID.randomUUID().toString();
                if (StringUtils.isNullOrEmpty(parentCommentId)) {
                    Alaskaki
                            .getDataModel()
                            .sendRequest(
                                    BbmdsModel.DefaultModel.postChannelComment(
                                            getChannelUri(),
                                            chatMessage,
                                            requestId,
                                            postKey));
                } else {
                    Alaskaki
                            .getDataModel()
                            .sendRequest(
                                    BbmdsModel.DefaultModel.postChannelComment(
                                            getChannelUri(),
                                            chatMessage,
                                            requestId,
                                            postKey).parentId(parentCommentId));
                }
                if (commentAdapter != null) {
                    commentAdapter.clearHighlight();
                }
                // Clears the reply target so that the next comment is top-level.
                parentCommentId = "";
                ChannelPostCommentCallback callback = new ChannelPostCommentCallback() {
                    @Override
                    public void onSparseElements() {
                        commentListView.invalidate();
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void showError(int errorId) {
                        String errorMessage = getString(errorId);
                        UiUtils.showSnackbarWithDuration(
                                ViewChannelPostActivity.this,
                                errorMessage,
                                -1);
                    }
                };
                // The callback is keyed to this activity and registered under the same id as the
                // request.
                callback.subscriptionKey = ViewChannelPostActivity.this;
                Alaskaki.getDataModel().inboxAdapter.registerCookieListener(requestId, callback, ViewChannelPostActivity.this);
            }
        }

        @Override
        public void onFileClicked() {
        }

        @Override
        public void onDropboxClicked() {
        }

        @Override
        public void onCameraClicked() {
        }

        @Override
        public boolean onPictureClicked() {
            return false;
        }

        @Override
        public void onGroupListClicked() {
        }

        @Override
        public void onGroupEventClicked() {
        }

        @Override
        public ContextAwareLayout createAttachmentPanel() {
            return null;
        }

        @Override
        public BrirotoPanel createBrirotoPanel() {
            return null;
        }
    };
}
