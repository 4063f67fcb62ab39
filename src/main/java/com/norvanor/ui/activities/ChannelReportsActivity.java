/*
 * Shows a channel's flagged posts and flagged comments in a one-column grid with two sections, and
 * lets the user delete or ignore one selected report from a contextual action menu. The derived
 * list reportsLoader builds a post section and a comment section from the observed flag lists. It
 * then sends one element-list request per kind, each tagged with its own random cookie. Each reply
 * sets postsLoaded or commentsLoaded and redraws the adapter, which leaves rows hidden until the
 * flag for their kind is set. onResume starts the toolbar refresh, the adapter and a monitor that
 * hides the grid when both report lists are empty, and onPause stops the same three and closes any
 * open action mode.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FlaggedChannelPostComment;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.PostComment;
import com.norvanor.chat.FlaggedChannelPost;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.Section;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.animation.ChannelListCallback;
import com.norvanor.util.AdImageInfo;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.PipeJoiner;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelReportsActivity extends ChannelBaseActivity implements ContextualMenuHandler.ContextualMenuCallback {

    /**
     * Section keys: the adapter's header binding treats key 0 as the posts section and any other
     * key as the comments section.
     */
    private static final long POST = 0L;
    private static final long COMMENT = 1L;

    private StickyGridHeadersGridView gridView;

    private StickyHeaderGridAdapter<ReportItem, String, Long> adapter;
    private ContextualMenuHandler<ReportItem> actionHelper;

    private View emptyView;

    /**
     * Set only by the element-list reply callbacks; the adapter fills a row of each kind only
     * after the matching flag is true.
     */
    boolean postsLoaded;
    boolean commentsLoaded;

    Context baseContext;

    SafeValidator safeValidator;

    /**
     * Data model used here and by the adapter to look up the post and comment bodies the reports
     * point to.
     */
    public BbmdsModel dataStore = Alaskaki.getDataModel();

    /**
     * Assigned inside reportsLoader's compute; refreshTask reads both, so compute must have run
     * before the monitor evaluates.
     */
    private ObservableList<FlaggedChannelPost> postReports;
    private ObservableList<FlaggedChannelPostComment> commentReports;

    private ToolbarStyler channelsHelper = null;
    ChannelsMainToolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_channel_reports);

        baseContext = getBaseContext();

        gridView = (StickyGridHeadersGridView) findViewById(R.id.reports_grid);
        emptyView = findViewById(R.id.report_empty_layout);

        toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(toolbar, "");
        toolbar.setPrivateChannelIcon(this);
        channelsHelper = new ToolbarStyler(this, toolbar);
        channelsHelper.applyChannelToolbarStyle(toolbar);

        toolbar.bindChannel(this, getChannelUri());

        // Created once, fed by reportsLoader and running its work on the main-thread executor.
        if (this.adapter == null) {
            this.adapter = new ChannelReportsAdapter(this, baseContext, reportsLoader, HandlerExecutor.createMainThreadExecutor());
        }
        gridView.setAdapter(adapter);

        // Adapter and grid are both set to a single column so each report fills a full row;
        // headers scroll with the content instead of sticking.
        adapter.setNumColumns(1);
        gridView.setNumColumns(1);
        gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.contacts_grid_spacing));
        gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.contacts_grid_spacing));
        gridView.setStickyHeaderIsTranscluent(false);
        gridView.setAreHeadersSticky(false);

        // Selection on the grid opens a contextual menu anchored to the toolbar, and the menu
        // calls back into populateMenu and handleItemClick.
        actionHelper = new ContextualMenuHandler<>(this, this, gridView, R.id.channels_main_toolbar);
    }

    /**
     * Looks up the Channel for the current URI; its uri prefixes the request cookies, and the
     * adapter uses its avatar and name.
     */
    protected final ComputedValue<Channel> channelLoader = new ComputedValue<Channel>() {
        @Override
        protected final Channel compute() throws ObservableException {
            return dataStore.getChannel(getChannelUri());
        }
    };

    /**
     * Always returns exactly two sections, posts first and comments second, even when either is
     * empty.
     */
    private final ReadOnlyDerivedList<Section<ReportItem, Long>> reportsLoader = new ReadOnlyDerivedList<Section<ReportItem, Long>>() {
        @Override
        protected final List<Section<ReportItem, Long>> compute() throws ObservableException {
            final Section<ReportItem, Long> postList = new Section<>(POST);
            final Section<ReportItem, Long> commentList = new Section<>(COMMENT);
            final List<Section<ReportItem, Long>> sectionList = new ArrayList<>();
            sectionList.add(postList);
            sectionList.add(commentList);

            postReports = Alaskaki.getDataModel().observeFlaggedChannelPost(getChannelUri());
            commentReports = Alaskaki.getDataModel().observeFlaggedChannelPostComment(getChannelUri());
            // Installs the empty view at most once: only when both flag lists are empty and the
            // grid has no empty view yet.
            if (postReports.get().isEmpty() && commentReports.get().isEmpty() && gridView.getEmptyView() == null) {
                emptyView.setVisibility(View.VISIBLE);
                gridView.setEmptyView(emptyView);
            }

            final List<JSONObject> postChanges = new ArrayList<>();
            final List<JSONObject> commentChanges = new ArrayList<>();
            // Each flagged post becomes an item with an empty comment id, which is how the rest of
            // the code tells post reports from comment reports. Its request entry id is the
            // channel URI pipe-joined with the post id.
            for (final FlaggedChannelPost postReport: postReports.get()) {
                final ReportItem post = new ReportItem(postReport.id, "");
                postList.items.add(post);
                try {
                    final JSONObject postChange = new JSONObject();
                    postChange.put("id", ChannelUtil.pipeJoin(getChannelUri(), postReport.id));
                    postChanges.add(postChange);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
            // Comment items keep both the parent post id and the comment id, and the request id
            // joins channel URI, post id and comment id.
            for (final FlaggedChannelPostComment commentReport: commentReports.get()) {
                final ReportItem commentItem = new ReportItem(commentReport.postId, commentReport.id);
                commentList.items.add(commentItem);
                try {
                    final JSONObject commentChange = new JSONObject();
                    commentChange.put("id", PipeJoiner.join(getChannelUri(), commentReport.postId, commentReport.id));
                    commentChanges.add(commentChange);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
            // Request the reported elements; items are only bound once their response has arrived
            final String postKey = channelLoader.get().uri + UUID.randomUUID().toString();
            // The cookie is the channel URI followed by a random UUID, so each compute run gets a
            // new key that matches only this request's reply.
            final ApiClient.Requests.RequestListElements postlistRequest = BbmdsModel.DefaultModel.requestListElements(postChanges, "post");
            postlistRequest.cookie(postKey);
            (new ChannelListCallback() {
                @Override
                public final void onListElements() {
                    // Marks post bodies as available and redraws, so bindItem now fills post rows
                    // instead of leaving them hidden.
                    postsLoaded = true;
                    adapter.pause();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public final void onError(String message) {
                    // On failure the message is shown as a long snackbar and postsLoaded stays
                    // false, so post rows remain hidden.
                    UiUtils.showSnackbarWithDuration(ChannelReportsActivity.this, message, Snackbar.LENGTH_LONG);
                }
            }).subscribe(postKey, ChannelReportsActivity.this);
            // Sent only after the callback has subscribed to the cookie, so the reply has a
            // listener waiting.
            Alaskaki.getDataModel().sendRequest(postlistRequest);

            final String commentKey = channelLoader.get().uri + UUID.randomUUID().toString();
            final ApiClient.Requests.RequestListElements commentListRequest = BbmdsModel.DefaultModel.requestListElements(commentChanges, "comment");
            commentListRequest.cookie(commentKey);
            (new ChannelListCallback() {
                @Override
                public final void onListElements() {
                    // Same as the post reply, but enables comment rows.
                    commentsLoaded = true;
                    adapter.pause();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public final void onError(String message) {
                    UiUtils.showSnackbarWithDuration(ChannelReportsActivity.this, message, Snackbar.LENGTH_LONG);
                }
            }).subscribe(commentKey, ChannelReportsActivity.this);
            Alaskaki.getDataModel().sendRequest(commentListRequest);

            // Returned right away with bare id-only items; row content appears only after the
            // replies set the loaded flags.
            return sectionList;
        }

        @Override
        public final boolean isLoaded() {
            return false;
        }
    };

    /**
     * View holder filled once by the adapter's createItemView so binding does not repeat view
     * lookups.
     */
    final class ReportItemViews {
        SquaredObservingImageView postImage;
        InlineImageTextView titleView;
        InlineImageTextView contentView;
        TextView countView;
        TextView timeView;
    }

    /**
     * Stored as the row view's tag; item is null while the row is hidden, so a non-null item marks
     * a row that shows a report.
     */
    public final class ReportItemTag {
        ReportItemViews holder;
        ReportItem item;
    }

    /**
     * One report row; an empty commentId means a flagged post, otherwise a flagged comment under
     * postId. cachedImages holds the adapter's chosen image for comment avatars.
     */
    public final class ReportItem {
        public String postId;
        public String commentId;
        public AdImageInfo cachedImages;

        public ReportItem(final String postId, final String commentId) {
            this.postId = postId;
            this.commentId = commentId;
            this.cachedImages = null;
        }
    }

    /**
     * On each evaluation the grid is shown when the two flag lists together hold at least one
     * report; for example 0 posts and 0 comments hides it, 2 posts and 0 comments shows it.
     */
    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            int totalGroups = postReports.get().size() + commentReports.get().size();

            gridView.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public final String toTitle(final Object data) {
        return null;
    }

    @Override
    public final void onItemClicked(final Object item) {
        final ReportItem reportItem = (ReportItem) item;
        if (reportItem != null) {
            if (StringUtils.isEmpty(reportItem.postId)) {
                UiUtils.showSnackbarWithDuration(this, getString(R.string.channel_report_item_empty), Snackbar.LENGTH_SHORT);
            } else {
                ChannelUtil.openChannelPost(this, reportItem.postId, getChannelUri(), false);
            }
        }
    }

    /**
     * Expects milliseconds as a decimal string and converts to seconds, e.g. "1500000000000"
     * becomes 1500000000. Null, unparsable, zero or negative input, or anything under 1000 ms such
     * as "999", yields an empty string.
     */
    String formatDate(String date) {
        Long validDate = 0L;
        try {
            validDate = Long.valueOf(date) / 1000;
        } catch (NumberFormatException ex) {
            Logger.error(ex, "Caught Cannot parse date");
        }

        if (validDate > 0) {
            return TimeFormatter.formatTimestamp(this, validDate);
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the toolbar refresh, adapter and grid-visibility monitor; onPause stops the same
        // three.
        toolbar.refreshTask.start();

        adapter.resume();
        refreshTask.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        toolbar.refreshTask.stop();

        adapter.pause();
        refreshTask.stop();
        // Closes any open contextual menu so a stale selection does not outlive the pause.
        if (actionHelper != null) {
            actionHelper.finishActionMode();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        actionHelper.release();
    }

    @Override
    public final boolean handleItemClick(final MenuItem item, final ArrayList selection) {
        boolean handled = false;
        if (selection.size() == 1) {
            final ReportItem reportItem = (ReportItem) (selection.get(0));

            switch (item.getItemId()) {

                case R.id.actionmode_menu_channel_report_delete:
                    if (StringUtils.isEmpty(reportItem.commentId)) {
                        ChannelUtil.deletePost(getChannelUri(), reportItem.postId, ChannelReportsActivity.this);
                    } else {
                        ChannelUtil.deleteComment(getChannelUri(), reportItem.postId, reportItem.commentId, ChannelReportsActivity.this);
                    }
                    handled = true;
                    break;

                case R.id.actionmode_menu_channel_report_ignore:
                    if (StringUtils.isEmpty(reportItem.commentId)) {
                        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ChannelIgnorePostFlag(getChannelUri(), reportItem.postId));
                    } else {
                        // The comment-flag ignore request takes the comment id before the post id,
                        // unlike deleteComment which takes the post id first.
                        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ChannelIgnorePostCommentFlag(getChannelUri(), reportItem.commentId, reportItem.postId));
                    }
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public final void populateMenu(final ActionMode mode, final Menu menu, final ArrayList selection) {
        final int selectionSize = selection.size();
        if (selectionSize > 0) {
            menu.clear();

            actionHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            actionHelper.setTitle("");

            if (selectionSize == 1) {
                final ReportItem reportItem = (ReportItem) (selection.get(0));
                mode.getMenuInflater().inflate(R.menu.actionmode_channel_report, menu);
                if (StringUtils.isEmpty(reportItem.commentId)) {
                    // Same pipe-joined post key that reportsLoader sends and the adapter looks up,
                    // so it finds the body fetched by the post request.
                    final PostAccessState accessState = dataStore.getPost(ChannelUtil.pipeJoin(getChannelUri(), reportItem.postId));
                    if (accessState != null && accessState.accessState == TriState.YES
) {
                        actionHelper.setTitle(accessState.content);
                    }
                } else {
                    final PostComment accessState = dataStore.getComment(PipeJoiner.join(getChannelUri(), reportItem.postId, reportItem.commentId));
                    if (accessState != null && accessState.exists == TriState.YES
) {
                        actionHelper.setTitle(accessState.message);
                    }
                }
            }
        }
    }
}
