/*
 * Lets the user review photos and videos before sending them to one conversation: a pager shows
 * each item, a horizontal strip selects it, and params.captions keeps one caption per path. start
 * packs MediaPreviewParams into extras. onCreate rebuilds them and finishes at once when there are
 * no paths, and each onResume rebuilds the items and both adapters from params.paths, which
 * addMoreMedia and removeMedia change. Send runs deferredSendAction, which starts
 * CompressionController on the first video. The compressor listener then calls
 * compressImagesAndFinish, whose consumer returns everything through finishWithResult.
 */
package com.norvanor.media.preview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.MaxVideoSizeFunction;
import com.norvanor.assetssharing.VideoUploadSettings;
import com.norvanor.assetssharing.VideoSharingPolicy;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat2.ChatType;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.gallery.ui.GalleryActivity;
import com.norvanor.log.Logger;
import com.norvanor.media.AssetSharingEvents;
import com.norvanor.media.ImageCompressor;
import com.norvanor.ui.BbmViewPager;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ItemSpacingDecoration;
import com.norvanor.ui.widget.VideoCompressorView;
import com.norvanor.ui.widget.compression.CompressTask;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaFileUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.MemoryCacheComponent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaPreviewActivity extends BaliChildActivity {
    /**
     * Passed with the conversation's VideoSharingPolicy into MaxVideoSizeFunction when onResume
     * builds each video's VideoUploadSettings.
     */
    RemoteConfig assetStore;
    /**
     * Combined with the conversation type by VideoSharingPolicy.Factory.create, both for
     * sharingSession in onCreate and for each video in onResume.
     */
    AssetSharingFeatures assetSharingConfig;
    @BindView(R.id.btn_add_more)
    public ImageView btnAddMore;
    @BindView(R.id.btn_delete_media)
    public ImageView btnDeleteMedia;
    @BindView(R.id.emoticon_input_panel)
    public EmoticonInputPanel emoticonInputPanel;
    RemoteConfig sharedAssetStore;
    EventTracker eventTracker;
    @BindView(R.id.photo_preview_pager)
    public BbmViewPager mediaPreviewViewPager;
    /**
     * One entry per path in params.paths, rebuilt on every onResume and edited in place by
     * removeMedia. The pager adapter holds this same list, so its indices match pager positions.
     * It is null until the first onResume, which getCurrentPath checks.
     */
    private ArrayList<MediaListAdapter.MediaItem> mediaItems;
    /**
     * Replaced on each onResume after the old adapter's callbacks are unregistered and its video
     * released. It is null before the first onResume, hence the null checks in the listeners.
     */
    MediaPagerAdapter pagerAdapter;
    /**
     * Created by onSendClicked; dismissProgress closes it when compression ends or fails, or when
     * the conversation turns out not to exist.
     */
    ProgressDialog progressDialog;
    android.support.v7.app.AlertDialog cancelDialog;
    /**
     * Edit state of the first video only. Its path and frame range survive recreation through
     * onSaveInstanceState, so the next onResume does not reset a chosen range.
     */
    private MediaListAdapter.MediaEditInfo videoState;
    @BindView(R.id.recipient_name)
    public TextView recipientTextView;
    @BindView(R.id.recycler_media)
    public RecyclerView recyclerViewMedia;
    /**
     * Built once in onCreate from the conversation type; addMoreMedia asks it whether the gallery
     * may offer videos.
     */
    private VideoSharingPolicy sharingSession;
    MediaPreviewParams params;
    /**
     * Created in onCreate. Holds the image-compression subscriptions so the cancel dialog can
     * clear them and onDestroy can dispose them.
     */
    io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Kept so onResume can remove the listener it added last time before adding one for the new
     * adapter.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final EmoticonPanelHolder emoticonPanelHolder = new EmoticonPanelHolder();
    /**
     * Its cache is created in onCreate, and compressImagesAndFinish gives it to ImageCompressor
     * both as the component and as the bitmap pool helper.
     */
    MemoryCacheComponent activityHelper = new MemoryCacheComponent(this);
    /**
     * Shared with the cancel dialog's listener, which cancels and clears the task held here.
     */
    CompressionController compressionController = new CompressionController();
    /**
     * Send button handler. It hides the keyboard, opens the compression progress dialog, records
     * the send event and hands over to deferredSendAction, which decides whether compression can
     * start.
     */
    private final EmoticonInputPanel.ActionListener sendActionListener = new EmoticonInputPanel.ActionListener.ActionListenerAdapter() {

        @Override
        public final void onSendClicked() {
            UiUtils.hideSoftKeyboardAndClearFocus(MediaPreviewActivity.this, true);
            MediaPreviewActivity.this.progressDialog = showCompressionProgress(MediaPreviewActivity.this);
            // Touches outside the dialog do not cancel it; back still does.
            MediaPreviewActivity.this.progressDialog.setCanceledOnTouchOutside(false);
            MediaPreviewActivity.this.trackEvent("send");
            MediaPreviewActivity.this.deferredSendAction.start();
        }
    };
    /**
     * Callbacks handed to CompressTask by CompressionController, which also calls onDismissed
     * itself when there is no video. Every callback except onPlaybackStarted ends in
     * compressImagesAndFinish: with a PendingMedia when a compressed video exists, and with null
     * otherwise.
     */
    VideoCompressorView.CompressorListener compressionListener = new VideoCompressorView.CompressorListener() {

        @Override
        public final void onPlaybackStarted() {
            if (MediaPreviewActivity.this.pagerAdapter != null) {
                // Pauses the pager's current video whenever the compressor reports that playback
                // started.
                MediaPreviewActivity.this.pagerAdapter.pauseCurrentVideo();
            }
        }

        @Override
        public final void onCompressionRequested(String outputPath, String sourcePath, int duration) {
            // The source video is deleted before the images are compressed, and only when the
            // launcher passed delete_original_video.
            deleteOriginalIfNeeded(MediaPreviewActivity.this.params.deleteOriginal, sourcePath);
            // The caption is looked up by the source path, the key under which the caption map
            // stores this video's page.
            PendingMedia pendingMedia = new PendingMedia(outputPath, sourcePath, duration, MediaPreviewActivity.this.params.isRecorded,
                    getCaption(MediaPreviewActivity.this, sourcePath));
            compressImagesAndFinish(MediaPreviewActivity.this, pendingMedia, MediaPreviewActivity.this.params.paths);
        }

        @Override
        public final void onCompressionCancelled(String outputPath, String sourcePath, int duration) {
            // Handled exactly like onCompressionRequested, so the output path and duration still
            // go into the result.
            deleteOriginalIfNeeded(MediaPreviewActivity.this.params.deleteOriginal, sourcePath);
            PendingMedia pendingMedia = new PendingMedia(outputPath, sourcePath, duration, MediaPreviewActivity.this.params.isRecorded,
                    getCaption(MediaPreviewActivity.this, sourcePath));
            compressImagesAndFinish(MediaPreviewActivity.this, pendingMedia, MediaPreviewActivity.this.params.paths);
        }

        @Override
        public final void onPlaybackStopped() {
            // Shows the failure toast, then sends the images alone; the null pending video means
            // the result gets no video extras.
            UiUtils.showToast(MediaPreviewActivity.this, MediaPreviewActivity.this.getResources().getString(R.string.compression_progress_done_fail));
            compressImagesAndFinish(MediaPreviewActivity.this, null, MediaPreviewActivity.this.params.paths);
        }

        @Override
        public final void onDismissed() {
            // Reached from startCompression when no item is a video, so the send carries images
            // only.
            compressImagesAndFinish(MediaPreviewActivity.this, null, MediaPreviewActivity.this.params.paths);
        }
    };
    /**
     * Decides at send time whether compression may start. Group chats start at once. Otherwise the
     * conversation's exists state decides: YES starts compression, NO only closes the progress
     * dialog and leaves the activity open, and MAYBE starts nothing. Only the MAYBE case returns
     * false.
     */
    private final ConditionalMonitor deferredSendAction = new ConditionalMonitor() {

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean satisfied = true;
            if (MediaPreviewActivity.this.params.conversationType == ChatType.GROUP_CHAT) {
                MediaPreviewActivity.this.compressionController.startCompression(MediaPreviewActivity.this.mediaItems, MediaPreviewActivity.this.compressionListener);
            } else {
                // Looked up by the id from the launch extras, which build() required to be
                // non-empty.
                ChatConversation conversation = Alaskaki.getDataModel().getConversation(MediaPreviewActivity.this.params.conversationId);
                if (conversation.exists == TriState.YES) {
                    MediaPreviewActivity.this.compressionController.startCompression(MediaPreviewActivity.this.mediaItems, MediaPreviewActivity.this.compressionListener);
                } else if (conversation.exists == TriState.NO) {
                    MediaPreviewActivity.this.dismissProgress();
                }
                if (conversation.exists == TriState.MAYBE) {
                    satisfied = false;
                }
            }
            return satisfied;
        }
    };

    /**
     * The dialog has no title, only the compression text. Because it is cancelable, back cancels
     * it and notifies CompressionProgressCancelListener.
     */
    static ProgressDialog showCompressionProgress(MediaPreviewActivity activity) {
        return ProgressDialog.show(activity, null, activity.getString(R.string.compression_progress_text),
                false, true, new CompressionProgressCancelListener(activity));
    }

    /**
     * Compresses every path, converts the results with CompressionResultConverter, then finishes
     * with CompressedItemsConsumer, or reports failure with CompressionErrorConsumer. pendingMedia goes into the result unchanged; null means no video.
     */
    static void compressImagesAndFinish(MediaPreviewActivity activity, PendingMedia pendingMedia, String[] paths) {
        ImageCompressor imageCompressor = new ImageCompressor(activity.activityHelper);
        imageCompressor.getCompressor().setBitmapPoolHelper(activity.activityHelper);
        // compressAll runs on the app executor and its results are observed on the main thread,
        // because both consumers close dialogs and the success consumer finishes the activity.
        // Adding the subscription to disposables lets the cancel dialog and onDestroy drop it
        // before it delivers.
        activity.disposables.add(imageCompressor.compressAll(paths).map(new CompressionResultConverter(activity))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(Alaskaki.getInstance().getExecutor()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CompressedItemsConsumer(activity, pendingMedia), new CompressionErrorConsumer(activity)));
    }

    static void deleteOriginalIfNeeded(boolean deleteOriginal, String path) {
        if (deleteOriginal) {
            FileUtils.deleteRecursively(path);
        }
    }

    static String getCaption(MediaPreviewActivity activity, String path) {
        // Missing and null entries both become the empty string. onCreate stores enteredText,
        // which is null when the launcher sent no text, and that case also comes back empty.
        String caption = activity.params.captions.get(path);
        return caption == null ? "" : caption;
    }

    /**
     * Yes cancels the running compression through CompressionCancelClickListener; No goes to
     * CompressionResumeClickListener. The dialog is already shown when it is returned.
     */
    static android.support.v7.app.AlertDialog showCancelDialog(MediaPreviewActivity activity) {
        return new android.support.v7.app.AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)
                .setTitle(R.string.compression_cancel_dialog_title)
                .setMessage(R.string.compression_cancel_dialog_message)
                .setPositiveButton(R.string.yes, new CompressionCancelClickListener(activity))
                .setNegativeButton(R.string.no, new CompressionResumeClickListener(activity)).show();
    }

    /**
     * The extra keys must match the ones onCreate reads. Captions are not passed; they start
     * empty but for the first path's, which onCreate sets to the entered text.
     */
    public static void start(Activity activity, MediaPreviewParams mediaPreviewParams, int i) {
        Intent intent = new Intent(activity, MediaPreviewActivity.class);
        intent.putExtra("all_path_data", mediaPreviewParams.paths);
        intent.putExtra("video.entered.text", mediaPreviewParams.enteredText);
        intent.putExtra("video.for.conversation", mediaPreviewParams.conversationId);
        intent.putExtra("video.recipient", mediaPreviewParams.recipientName);
        // Sent as a Serializable; onCreate reads it back with getSerializableExtra and passes it
        // through ChatType.orUndefined.
        intent.putExtra("video.conversation.type", mediaPreviewParams.conversationType);
        intent.putExtra("delete_original_video", mediaPreviewParams.deleteOriginal);
        intent.putExtra("video.is.recorded", mediaPreviewParams.isRecorded);
        intent.putExtra("hide_add_more_button", mediaPreviewParams.hideAddMore);
        intent.putExtra("allow_video", mediaPreviewParams.allowVideo);
        intent.putExtra("from_gallery", mediaPreviewParams.fromGallery);
        intent.putExtra("caption_visible", mediaPreviewParams.captionVisible);
        // The request code comes back to the caller's onActivityResult, and
        // PreviewResult.fromIntent can parse the Intent it receives.
        activity.startActivityForResult(intent, i);
    }

    /**
     * Turns a PreviewResult into the RESULT_OK Intent that PreviewResult.fromIntent reads back
     * with the same keys, then finishes the activity.
     */
    void finishWithResult(PreviewResult.PreviewResultBuilder previewResultBuilder) {
        Intent intent = new Intent();
        PreviewResult build = previewResultBuilder.build();
        intent.putExtra("is_recorded", build.recorded);
        // An empty item list adds no extra; fromIntent then finds null and falls back to an empty
        // list.
        if (build.getItems().length > 0) {
            intent.putParcelableArrayListExtra("pictureBatchPathsAfterPreview", new ArrayList<>(Arrays.asList(build.items)));
        }
        if (build.video != null) {
            PendingMedia pendingMedia = build.video;
            // Video extras are written only for a pending video with a non-empty path; otherwise
            // the caller sees no compressed video path.
            if (!TextUtils.isEmpty(pendingMedia.path)) {
                intent.putExtra("compressed_video_path", pendingMedia.path);
                intent.putExtra("compressed_video_duration", pendingMedia.index);
                intent.putExtra("original_video_path", pendingMedia.title);
                // Written a second time, so when a video path exists this value replaces the
                // is_recorded put from build.recorded above.
                intent.putExtra("is_recorded", pendingMedia.isVideo);
                intent.putExtra("extra_video_caption", pendingMedia.caption);
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_media_preview);
        // The view fields must be bound before the visibility and text calls below use them.
        ButterKnife.bind(this);
        getActivityComponent().inject(this);
        this.activityHelper.createCache(this);
        // Must exist before any send, since compressImagesAndFinish adds to it and onDestroy
        // disposes it without a null check.
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        MediaPreviewParams.MediaPreviewParamsBuilder mediaPreviewParamsBuilder = new MediaPreviewParams.MediaPreviewParamsBuilder();
        Intent intent = getIntent();
        String[] stringArrayExtra = intent.getStringArrayExtra("all_path_data");
        // A missing path list becomes empty, which leads to the immediate finish below.
        if (stringArrayExtra == null) {
            stringArrayExtra = new String[0];
        }
        mediaPreviewParamsBuilder.paths = stringArrayExtra;
        mediaPreviewParamsBuilder.enteredText = intent.getStringExtra("video.entered.text");
        mediaPreviewParamsBuilder.conversationId = intent.getStringExtra("video.for.conversation");
        mediaPreviewParamsBuilder.recipientName = intent.getStringExtra("video.recipient");
        mediaPreviewParamsBuilder.deleteOriginal = intent.getBooleanExtra("delete_original_video", false);
        mediaPreviewParamsBuilder.isRecorded = intent.getBooleanExtra("video.is.recorded", false);
        mediaPreviewParamsBuilder.hideAddMore = intent.getBooleanExtra("hide_add_more_button", false);
        mediaPreviewParamsBuilder.allowVideo = intent.getBooleanExtra("allow_video", true);
        mediaPreviewParamsBuilder.conversationType = ChatType.orUndefined((ChatType) intent.getSerializableExtra("video.conversation.type"));
        mediaPreviewParamsBuilder.captionVisible = intent.getBooleanExtra("caption_visible", true);
        mediaPreviewParamsBuilder.fromGallery = intent.getBooleanExtra("from_gallery", false);
        // build() throws IllegalArgumentException when the conversation id is empty or the type is
        // null, so a launch without a conversation id fails here.
        this.params = mediaPreviewParamsBuilder.build();
        this.sharingSession = VideoSharingPolicy.Factory.create(this.params.conversationType, this.assetSharingConfig);
        this.videoState = new MediaListAdapter.MediaEditInfo();
        // With nothing to preview, the activity finishes right away with no items, a PendingMedia
        // made from null paths and duration 0, and no view setup.
        if (this.params.paths.length == 0) {
            PreviewResult.PreviewResultBuilder previewResultBuilder = new PreviewResult.PreviewResultBuilder();
            previewResultBuilder.video = new PendingMedia(null, null, 0, false, "");
            previewResultBuilder.recorded = false;
            finishWithResult(previewResultBuilder);
            return;
        }
        String[] paths = this.params.paths;
        // Media taken from a received transfer cannot be extended with more items.
        boolean fromTransfer = false;
        if (paths != null && paths.length > 0) {
            int length = paths.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (paths[i].contains("/files/tmp/transfer/")) {
                    fromTransfer = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (fromTransfer) {
            // Changes the shared params, so updateMediaListVisibility later hides the thumbnail
            // strip as well.
            this.params.hideAddMore = true;
        }
        // Recorded media never shows the add-more button, whatever the launcher asked.
        if (this.params.isRecorded || this.params.hideAddMore) {
            this.btnAddMore.setVisibility(View.GONE);
        }
        if (!this.params.captionVisible) {
            // INVISIBLE rather than GONE keeps the input's space in the layout.
            this.emoticonInputPanel.getMessageInput().setVisibility(View.INVISIBLE);
        }
        EmoticonPanelHolder emoticonPanelHolder = this.emoticonPanelHolder;
        String enteredText = this.params.enteredText;
        EmoticonInputPanel.ActionListener actionListener = this.sendActionListener;
        // The holder binds its own fields against this activity. Its Unbinder is kept for
        // onDestroy, which releases the panel and then unbinds.
        emoticonPanelHolder.unbinder = ButterKnife.bind(emoticonPanelHolder, this);
        emoticonPanelHolder.emoticonInputPanel.getMessageInput().setText(enteredText);
        // The prefilled text is the first page's caption, so onResume's restoreCaption keeps it.
        this.params.captions.put(this.params.paths[0], enteredText);
        emoticonPanelHolder.emoticonInputPanel.getMessageInput().setSelection(emoticonPanelHolder.emoticonInputPanel.getMessageInput().getText().length());
        emoticonPanelHolder.emoticonInputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.None);
        emoticonPanelHolder.emoticonInputPanel.setAttachmentShowing(true);
        emoticonPanelHolder.emoticonInputPanel.setSendButtonClickable(true);
        // Send clicks on the panel reach sendActionListener, which starts the whole send flow.
        emoticonPanelHolder.emoticonInputPanel.setOnActionClickedListener(actionListener);
        emoticonPanelHolder.rootView.setEmoticonInputPanel(emoticonPanelHolder.emoticonInputPanel);
        // The attached watcher is kept so onDestroy can detach it.
        emoticonPanelHolder.textDebouncer = MaxLengthTextWatcher.attach(emoticonPanelHolder.emoticonInputPanel.getMessageInput(), 2000);
        this.recipientTextView.setText(getString(R.string.video_trimming_recipient, this.params.recipientName));
        // On launch an attach event is recorded only for gallery or camera sources; later gallery
        // additions record it in onActivityResult.
        if (this.params.fromGallery || this.params.isRecorded) {
            trackEvent("attach");
        }
        // Saves each edit as the caption of the page now shown. restoreCaption's setText also
        // fires this watcher, writing the restored text back under the same path, so a page with
        // no caption gets an empty string stored.
        this.emoticonInputPanel.getMessageInput().addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                MediaPreviewActivity.this.params.captions.put(MediaPreviewActivity.this.getCurrentPath(), editable.toString());
            }
        });
        // 0 is LinearLayoutManager.HORIZONTAL and the order is not reversed, so the strip scrolls
        // sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 0, false);
        this.recyclerViewMedia.setLayoutManager(linearLayoutManager);
        this.recyclerViewMedia.addItemDecoration(new ItemSpacingDecoration(UiUtils.dpToPx(this, 3)));
    }

    /**
     * Only the first video's edit state is saved; other videos get fresh ranges on the next
     * onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("original_video_path", this.videoState.path);
        bundle.putIntArray("extra_video_duration", this.videoState.frameRange);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // Runs before onResume, so onResume finds the saved path unchanged and keeps the saved
        // frame range.
        super.onRestoreInstanceState(bundle);
        this.videoState.path = bundle.getString("original_video_path");
        this.videoState.frameRange = bundle.getIntArray("extra_video_duration");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and both adapters are rebuilt from params.paths on every resume. Paths changed
        // by onActivityResult, which runs before onResume, therefore show up without extra work.
        this.mediaItems = new ArrayList<>();
        boolean firstVideo = true;
        for (String mediaPath : this.params.paths) {
            MediaListAdapter.MediaItem mediaItem = new MediaListAdapter.MediaItem(mediaPath);
            this.mediaItems.add(mediaItem);
            if (mediaItem.isVideo) {
                RemoteConfig remoteConfig = this.assetStore;
                VideoSharingPolicy create = VideoSharingPolicy.Factory.create(this.params.conversationType, this.assetSharingConfig);
                VideoUploadSettings mediaAsset = new VideoUploadSettings(create, new MaxVideoSizeFunction(create, remoteConfig));
                mediaAsset.setVideoPath(mediaItem.path);
                String videoPath = mediaItem.path;
                // Only the first video reuses videoState; each later video gets new edit info on
                // every resume.
                MediaListAdapter.MediaEditInfo editState = firstVideo ? this.videoState : new MediaListAdapter.MediaEditInfo();
                firstVideo = false;
                editState.asset = mediaAsset;
                // The range is reset only for a new path. After recreation with the same first
                // video the saved range stays, while a different video starts over.
                if (!videoPath.equals(editState.path)) {
                    editState.path = videoPath;
                    MediaListAdapter.MediaEditInfo mediaEditInfo = editState;
                    mediaEditInfo.frameRange[0] = 0;
                    // The end is the smaller of the estimate, read as seconds and converted to ms,
                    // and the duration in ms, each floored at 0. For example, an estimate of 30
                    // with a 45000 ms video gives [0, 30000], and an estimate of 60 gives [0,
                    // 45000].
                    mediaEditInfo.frameRange[1] = Math.min(Math.max((int) TimeUnit.SECONDS.toMillis(mediaEditInfo.asset.getEstimatedSize()), 0), Math.max((int) mediaEditInfo.asset.getDurationMs(), 0));
                }
                mediaItem.editInfo = editState;
            }
        }
        ArrayList<MediaListAdapter.MediaItem> items = this.mediaItems;
        // The previous adapter is unregistered and its video released before it is replaced, so
        // only the current adapter gets activity callbacks.
        if (this.pagerAdapter != null) {
            unregister(this.pagerAdapter.activityCallbacks);
            this.pagerAdapter.releaseCurrentVideo();
        }
        this.mediaPreviewViewPager.removeOnPageChangeListener(this.pageChangeListener);
        this.pagerAdapter = new MediaPagerAdapter();
        MediaPagerAdapter mediaPagerAdapter = this.pagerAdapter;
        mediaPagerAdapter.items = items;
        mediaPagerAdapter.listener = this.params;
        this.mediaPreviewViewPager.setAdapter(this.pagerAdapter);
        this.mediaPreviewViewPager.setSwipableChecker(this.pagerAdapter);
        this.pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                // On each page change the old video is paused, the new page's caption is shown,
                // and the strip's selection and scroll follow. The strip is redrawn only when its
                // selection actually differs.
                if (MediaPreviewActivity.this.pagerAdapter != null) {
                    MediaPreviewActivity.this.pagerAdapter.pauseCurrentVideo();
                }
                MediaPreviewActivity.this.restoreCaption();
                MediaListAdapter mediaListAdapter = (MediaListAdapter) MediaPreviewActivity.this.recyclerViewMedia.getAdapter();
                if (mediaListAdapter.selectedPosition != position) {
                    mediaListAdapter.selectedPosition = position;
                    mediaListAdapter.notifyDataSetChanged();
                }
                MediaPreviewActivity.this.recyclerViewMedia.scrollToPosition(position);
            }
        };
        // Every resume starts at the first page. This runs before the new listener is added, which
        // is why restoreCaption is called directly below.
        this.mediaPreviewViewPager.setCurrentItem(0);
        this.mediaPreviewViewPager.addOnPageChangeListener(this.pageChangeListener);
        register(this.pagerAdapter.activityCallbacks);
        restoreCaption();
        MediaListAdapter mediaListAdapter = new MediaListAdapter(this.mediaItems);
        mediaListAdapter.listener = new MediaListAdapter.MediaItemClickListener<MediaListAdapter.MediaItem>() {

            @Override
            public final void onItemClick(int position) {
                // Thumbnail clicks move the pager. The pause and caption restore here also cover a
                // click on the page already shown, for which the pager reports no selection.
                MediaPreviewActivity.this.mediaPreviewViewPager.setCurrentItem(position);
                if (MediaPreviewActivity.this.pagerAdapter != null) {
                    MediaPreviewActivity.this.pagerAdapter.pauseCurrentVideo();
                }
                MediaPreviewActivity.this.restoreCaption();
            }
        };
        this.recyclerViewMedia.setAdapter(mediaListAdapter);
        // Runs after the strip's adapter is set, because it reads the item count from that
        // adapter.
        updateMediaListVisibility();
    }

    /**
     * Builds one asset-sharing event for the given action. It carries the chat type, how many
     * paths FileUtils reports as images and as videos, and CAMERA or GALLERY as the origin, taken
     * from the recorded flag.
     */
    private void trackEvent(String action) {
        ChatType chatType = this.params.conversationType;
        String[] paths = this.params.paths;
        boolean isRecorded = this.params.isRecorded;
        int i = 0;
        Map<String, Object> buildParams = AssetSharingEvents.buildParams(AssetSharingEvents.chatTypeName(chatType), action);
        buildParams.put("chat_type", AssetSharingEvents.chatTypeName(chatType));
        int length = paths.length;
        int index = 0;
        int imageCount = 0;
        while (index < length) {
            if (FileUtils.isImage(paths[index])) {
                imageCount++;
            }
            index++;
        }
        buildParams.put("image_count", imageCount);
        int videoCount = 0;
        // A second pass counts videos; a path that is neither image nor video adds to neither
        // count.
        while (i < length) {
            if (FileUtils.isVideo(paths[i])) {
                videoCount++;
            }
            i++;
        }
        buildParams.put("video_count", videoCount);
        buildParams.put("file_origin", isRecorded ? "CAMERA" : "GALLERY");
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = "BBM::ASSET_SHARING";
        builder.customProperties = buildParams;
        this.eventTracker.initialize(builder.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 101 is the gallery launched by addMoreMedia. Its selection replaces
        // params.paths, which the following onResume turns into items, and any other result goes
        // to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            this.params.setPaths(intent.getStringArrayExtra("all_path"));
            trackEvent("attach");
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Closes both dialogs, then tears down the emoticon panel and its bindings. It disposes the
     * compression subscriptions so no consumer runs on a destroyed activity, stops
     * deferredSendAction if it is still running and clears Glide's memory cache.
     */
    @Override
    public void onDestroy() {
        Logger.logGesture("onDestroy", MediaPreviewActivity.class);
        dismissProgress();
        if (this.cancelDialog != null) {
            this.cancelDialog.dismiss();
        }
        super.onDestroy();
        EmoticonPanelHolder emoticonPanelHolder = this.emoticonPanelHolder;
        if (emoticonPanelHolder.textDebouncer != null) {
            emoticonPanelHolder.textDebouncer.detach();
            emoticonPanelHolder.textDebouncer = null;
        }
        if (emoticonPanelHolder.emoticonInputPanel != null) {
            emoticonPanelHolder.emoticonInputPanel.setStickerPickerListener(null);
            emoticonPanelHolder.emoticonInputPanel.setOnCartClickedListener(null);
            emoticonPanelHolder.emoticonInputPanel.release();
            emoticonPanelHolder.emoticonInputPanel.removeAllViews();
            emoticonPanelHolder.emoticonInputPanel = null;
        }
        if (emoticonPanelHolder.unbinder != null) {
            emoticonPanelHolder.unbinder.unbind();
        }
        // Unlike the clear done by the cancel dialog, dispose also makes any later add dispose its
        // subscription at once.
        this.disposables.dispose();
        if (this.deferredSendAction.running) {
            this.deferredSendAction.stop();
        }
        Glide.get(this).clearMemory();
    }

    /**
     * The close button shares the back behaviour.
     */
    @Override
    @OnClick(R.id.btn_close)
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.btn_add_more)
    public void addMoreMedia() {
        // Videos are offered only when both the sharing policy and the launcher allow them.
        boolean videoAllowed = true;
        if (!this.sharingSession.isVideoSharingAllowed() || !this.params.allowVideo) {
            videoAllowed = false;
        }
        GalleryActivity.GalleryLaunchOptions galleryLaunchOptions = new GalleryActivity.GalleryLaunchOptions(videoAllowed, false);
        // The current paths are preselected, and request code 101 matches the branch in
        // onActivityResult.
        galleryLaunchOptions.preSelectedFiles = this.params.paths;
        this.eventTracker.initialize(AssetSharingEvents.assetSharingEvent(this.params.conversationType, "", "add"));
        startActivityForResult(GalleryActivity.createIntent(this, galleryLaunchOptions), 101);
    }

    @OnClick(R.id.btn_delete_media)
    public void removeMedia() {
        // Removes the page now shown. The delete button is visible only with two or more items, so
        // this path does not empty the list.
        if (this.pagerAdapter != null) {
            MediaPagerAdapter mediaPagerAdapter = this.pagerAdapter;
            int currentItem = this.mediaPreviewViewPager.getCurrentItem();
            MediaListAdapter.MediaItem mediaItem = this.mediaItems.get(currentItem);
            if (mediaItem != null) {
                if (mediaItem.isVideo) {
                    // A video is released before its item leaves the list.
                    mediaPagerAdapter.releaseCurrentVideo();
                }
                this.mediaItems.remove(currentItem);
                mediaPagerAdapter.notifyDataSetChanged();
                this.recyclerViewMedia.getAdapter().notifyDataSetChanged();
                // The removed path's caption is dropped, and the input shows the caption of
                // whichever page is now current.
                this.params.captions.remove(mediaItem.path);
                restoreCaption();
                String[] paths = new String[this.mediaItems.size()];
                for (int i = 0; i < this.mediaItems.size(); i++) {
                    paths[i] = this.mediaItems.get(i).path;
                }
                // params.paths is rebuilt from the remaining items so later resumes, events and
                // the gallery preselection agree. For example, removing B from [A, B, C] leaves
                // [A, C].
                this.params.setPaths(paths);
                updateMediaListVisibility();
                this.eventTracker.initialize(AssetSharingEvents.assetSharingEvent(this.params.conversationType, "", "delete"));
            }
        }
    }

    /**
     * Delete appears only with more than one item. The strip also needs two items and is hidden
     * for recorded media or when add-more is hidden. For example, three gallery items show both,
     * and one item shows neither.
     */
    private void updateMediaListVisibility() {
        int itemCount = this.recyclerViewMedia.getAdapter().getItemCount();
        this.btnDeleteMedia.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        if (itemCount < 2 || this.params.isRecorded || this.params.hideAddMore) {
            this.recyclerViewMedia.setVisibility(View.GONE);
        } else {
            this.recyclerViewMedia.setVisibility(View.VISIBLE);
        }
    }

    final void restoreCaption() {
        // A path with no stored caption gives setText(null), which shows an empty input.
        this.emoticonInputPanel.getMessageInput().setText(this.params.captions.get(getCurrentPath()));
    }

    final String getCurrentPath() {
        int currentItem = this.mediaPreviewViewPager.getCurrentItem();
        // Returns an empty string before onResume first builds the list; otherwise the pager's
        // position indexes mediaItems.
        return this.mediaItems != null ? this.mediaItems.get(currentItem).path : "";
    }

    final void dismissProgress() {
        // Nothing happens when no dialog was created or it is already closed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public static class GlideWithProgressHelper {
        /**
         * The image this helper is showing now; ProgressHideListener compares against it to ignore
         * completions from older loads.
         */
        String currentUrl;
        com.bumptech.glide.request.target.GlideDrawableImageViewTarget photoTarget;
        @BindView(R.id.photo_preview)
        ImageView photoPreview;
        @BindView(R.id.photo_progress)
        View photoProgress;

        /**
         * Hides the progress view when a load succeeds or fails, but only if the helper still
         * exists and still shows the same url. The weak reference lets the helper be collected
         * while a request is pending. Returning false leaves drawable handling to Glide's target.
         */
        static final class ProgressHideListener implements com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable> {
            private final String url;
            WeakReference<GlideWithProgressHelper> helperRef;

            @Override
            public final boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                hideProgress();
                return false;
            }

            @Override
            public final boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                hideProgress();
                return false;
            }

            public ProgressHideListener(GlideWithProgressHelper glideWithProgressHelper, String url) {
                this.url = url;
                this.helperRef = new WeakReference<>(glideWithProgressHelper);
            }

            private void hideProgress() {
                GlideWithProgressHelper glideWithProgressHelper = this.helperRef.get();
                if (glideWithProgressHelper != null && TextUtils.equals(glideWithProgressHelper.currentUrl, this.url)) {
                    glideWithProgressHelper.photoProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Launch options plus per-path captions. paths may be replaced through setPaths, which turns
     * null into an empty array.
     */
    public static final class MediaPreviewParams {
        String[] paths;
        boolean fromGallery;
        boolean captionVisible = true;
        final String enteredText;
        final String conversationId;
        final String recipientName;
        ChatType conversationType;
        final boolean deleteOriginal;
        boolean isRecorded;
        boolean hideAddMore;
        boolean allowVideo;
        /**
         * Caption per media path. It is written by onCreate for the first path and by the input's
         * watcher, removed by removeMedia, and read by restoreCaption and getCaption.
         */
        HashMap<String, String> captions;

        public MediaPreviewParams(String[] paths, String enteredText, String conversationId, String recipientName, ChatType chatType, boolean deleteOriginal, boolean isRecorded, boolean hideAddMore, boolean allowVideo, boolean captionVisible) {
            setPaths(paths);
            this.enteredText = enteredText;
            this.conversationId = conversationId;
            this.recipientName = recipientName;
            this.conversationType = chatType;
            this.deleteOriginal = deleteOriginal;
            this.isRecorded = isRecorded;
            this.hideAddMore = hideAddMore;
            this.allowVideo = allowVideo;
            this.captions = new HashMap<>();
            this.captionVisible = captionVisible;
        }

        public final void setPaths(String[] paths) {
            this.paths = paths == null ? new String[0] : paths;
        }

        public static final class MediaPreviewParamsBuilder {
            public String[] paths;
            public String enteredText;
            public String conversationId;
            public String recipientName;
            public ChatType conversationType;
            public boolean deleteOriginal;
            public boolean isRecorded;
            public boolean hideAddMore;
            public boolean allowVideo;
            public boolean fromGallery;
            public boolean captionVisible = true;

            public final MediaPreviewParams build() {
                // Paths may be null here and become empty through setPaths. fromGallery is copied
                // after construction because the constructor takes no parameter for it.
                if (!TextUtils.isEmpty(this.conversationId) && this.conversationType != null) {
                    MediaPreviewParams mediaPreviewParams = new MediaPreviewParams(this.paths, this.enteredText, this.conversationId, this.recipientName, this.conversationType, this.deleteOriginal, this.isRecorded, this.hideAddMore, this.allowVideo, this.captionVisible);
                    mediaPreviewParams.fromGallery = this.fromGallery;
                    return mediaPreviewParams;
                }
                throw new IllegalArgumentException("conversation id and conversation type should not be null");
            }
        }
    }

    public static final class PreviewResult {
        public final PendingMedia video;
        final MediaPreviewItem[] items;
        public final boolean recorded;

        PreviewResult(PendingMedia pendingMedia, MediaPreviewItem[] mediaPreviewItemArr, boolean recorded, byte b2) {
            this(pendingMedia, mediaPreviewItemArr, recorded);
        }

        /**
         * Reverse of finishWithResult, using the same keys. A PendingMedia is always built, from
         * null strings and duration 0 when no video extras were written, and is_recorded feeds
         * both the video and the result flag.
         */
        public static PreviewResult fromIntent(Intent intent) {
            List parcelableArrayListExtra = intent.getParcelableArrayListExtra("pictureBatchPathsAfterPreview");
            if (parcelableArrayListExtra == null) {
                parcelableArrayListExtra = Collections.emptyList();
            }
            boolean booleanExtra = intent.getBooleanExtra("is_recorded", false);
            PendingMedia pendingMedia = new PendingMedia(intent.getStringExtra("compressed_video_path"), intent.getStringExtra("original_video_path"), intent.getIntExtra("compressed_video_duration", 0), intent.getBooleanExtra("is_recorded", false), intent.getStringExtra("extra_video_caption"));
            PreviewResultBuilder previewResultBuilder = new PreviewResultBuilder();
            previewResultBuilder.video = pendingMedia;
            previewResultBuilder.items = (MediaPreviewItem[]) parcelableArrayListExtra.toArray(new MediaPreviewItem[0]);
            previewResultBuilder.recorded = booleanExtra;
            return previewResultBuilder.build();
        }

        public final MediaPreviewItem[] getItems() {
            // Never returns null, so finishWithResult can read length directly.
            return this.items == null ? new MediaPreviewItem[0] : this.items;
        }

        private PreviewResult(PendingMedia pendingMedia, MediaPreviewItem[] mediaPreviewItemArr, boolean recorded) {
            this.video = pendingMedia;
            this.items = mediaPreviewItemArr;
            this.recorded = recorded;
        }

        public static final class PreviewResultBuilder {
            PendingMedia video;
            MediaPreviewItem[] items;
            boolean recorded;

            public final PreviewResult build() {
                return new PreviewResult(this.video, this.items, this.recorded, (byte) 0);
            }
        }
    }

    public static final class CompressionController {
        CompressTask compressionTask;

        /**
         * Compresses only the first video in the list. With no video it calls onDismissed, which
         * sends the images alone.
         */
        public final void startCompression(List<MediaListAdapter.MediaItem> list, VideoCompressorView.CompressorListener compressorListener) {
            MediaListAdapter.MediaItem mediaItem;
            Iterator<MediaListAdapter.MediaItem> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    mediaItem = null;
                    break;
                }
                mediaItem = it.next();
                if (mediaItem.isVideo) {
                    break;
                }
            }
            if (mediaItem == null || !mediaItem.isVideo) {
                compressorListener.onDismissed();
                return;
            }
            String videoPath = mediaItem.path;
            MediaListAdapter.MediaEditInfo mediaEditInfo = mediaItem.editInfo;
            VideoUploadSettings mediaAsset = mediaEditInfo.asset;
            int[] frameRange = mediaEditInfo.frameRange;
            // Turn the selected range into whole seconds that fit the asset's duration.
            int floor = (int) Math.floor(frameRange[0] / 1000);
            int ceil = (int) Math.ceil(frameRange[1] / 1000.0);
            int end = mediaAsset.durationSeconds;
            int selectedSeconds = ceil - floor;
            // A video of one second or less starts at 0 and keeps durationSeconds as its end.
            if (end <= 1) {
                floor = 0;
            } else if (selectedSeconds <= 0) {
                if (floor + 1 <= end) {
                    end = floor + 1;
                } else if (ceil - 1 >= 0) {
                    floor = ceil - 1;
                    end = ceil;
                } else {
                    end = 1;
                    floor = 0;
                }
            } else {
                // A positive span keeps its rounded values, so [1500, 4200] ms becomes [1, 5].
                end = ceil;
            }
            int[] range = {floor, end};
            String createVideoFileName = MediaFileUtils.createVideoFileName(videoPath);
            // Starts a task only when none is held and a target file name could be made; a
            // repeated send while a task is held is just logged.
            if (this.compressionTask == null && !TextUtils.isEmpty(createVideoFileName)) {
                this.compressionTask = new CompressTask(videoPath, range[0], range[1], createVideoFileName, compressorListener, mediaAsset);
                this.compressionTask.execute(new Void[0]);
                return;
            }
            Logger.info("Send clicked after compression reportedly started");
        }
    }

    /**
     * emoticonInputPanel here is bound by the same id as the activity's own field, so both refer
     * to one view; onDestroy releases it through this holder.
     */
    static class EmoticonPanelHolder {
        MaxLengthTextWatcher textDebouncer;
        Unbinder unbinder;
        @BindView(R.id.emoticon_input_panel)
        EmoticonInputPanel emoticonInputPanel;
        @BindView(R.id.viewRoot)
        public EmoticonPanelViewLayout rootView;
    }
}
