/*
 * Shows a swipeable pager of a group's pictures together with the current picture's caption,
 * uploader and date line, like marker and comment list, and lets the user comment on, like, share,
 * save, set as, or delete the picture. onCreate takes the group and picture URIs from saved state
 * or the intent. It then builds computed values for the time-ordered picture URI map, the comment
 * list and the delete permission, and wires up the pager and the input panel. The observable
 * currentPictureUri is the shared state everything follows: the page-change listener writes it,
 * and refreshTask (started in onResume, stopped in onPause) re-reads it to update the toolbar
 * count, caption, likes, comment count and read or splat state. Menu actions and deleteTask read
 * the same URI when they send group service requests.
 */
package com.norvanor.ui.activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsPictureToolbar;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupPictureCommentEntity;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextAwareLayout;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.BrirotoPanel;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.SendEditText;
import com.norvanor.ui.adapters.FragmentStateAdapter;
import com.norvanor.ui.base.Action;
import com.norvanor.ui.fragments.GroupPictureCommentsFragment;
import com.norvanor.ui.transformers.PicturePageTransformer;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.FileUtils;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.monitor.KeyCheckAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Group picture activity.
 */
public class GroupPictureCommentsActivity extends BaliGroupActivity implements Action {

    /**
     * Package-visible toolbar. refreshTask writes its avatar and picture-count views, and
     * onDestroy clears and nulls them.
     */
    GroupsPictureToolbar toolbar;
    /**
     * Group that every query and request in this activity is scoped to. Saved state supplies it
     * first, and the intent extra is read only when that is empty.
     */
    String groupUri;

    private TextView dateAddedText;
    private ViewPager picturePager;
    private TextView captionText;
    private ImageView likingIcon;
    private ListView commentList;
    private TextView commentCountText;
    private PicturePagerAdapter pagerAdapter;
    private CommentListAdapter commentAdapter;
    private ImageFetcher activityHelper;
    private EmoticonInputPanel inputPanel;
    private KeyCheckAction contextMenuHelper;
    private SendEditText messageInput;
    private View upperLayout;
    private View lowerLayout;
    /**
     * True only when the group is visible, the picture exists, the sender contact is visible, and
     * the user is either group admin or the sender (local pin equal to the contact pin, ignoring
     * case). The options menu and deleteTask read it.
     */
    private ComputedValue<Boolean> canDeletePicture;
    /**
     * Zero-based pager position to picture URI, ordered by picture timestamp. The inverse view
     * turns a URI back into a position for refreshTask and PicturePagerAdapter.getItemPosition.
     */
    private ComputedValue<com.google.common.collect.BiMap<Integer, String>> pictureUriMap;
    /**
     * Assigned only inside refreshTask. onPrepareOptionsMenu and the save, set-as and like actions
     * read whatever the latest evaluation stored.
     */
    private GroupPictureEntity pictureInfo;
    private DerivedList<GroupPictureCommentEntity> commentsSource;
    /**
     * Filled when the context-menu KeyCheckAction completes. The copy item in
     * onContextItemSelected puts it on the clipboard.
     */
    private String selectedCommentText;
    /**
     * Toggled by run(): true means the input panel and upper and lower layouts are shown.
     */
    private boolean panelVisible = true;
    /**
     * Makes refreshTask move the pager to the requested picture only once, on the first evaluation
     * that finds its position. Later evaluations leave the user's swiping alone.
     */
    private boolean initialPositionApplied = false;
    /**
     * Caption line mode. The caption click listener toggles it, and each refresh reapplies it, so
     * the choice survives re-evaluation.
     */
    private boolean singleLineCaption = false;
    /**
     * Starts empty so the isEmpty check in onCreate falls through to the intent when there is no
     * saved state.
     */
    private ObservableValue<String> currentPictureUri = new ObservableValue<String>("");
    /**
     * Absent means not decided yet. Saved state sets it first, and the intent is consulted only
     * while it is still absent, so a restored value wins.
     */
    private com.google.common.base.Optional<Boolean> shareDisabled = com.google.common.base.Optional.absent();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picture_comments);
        // Restoring before reading the intent means a recreated activity keeps the picture the
        // user had swiped to, not the one it was first opened with.
        if (savedInstanceState != null) {
            groupUri = savedInstanceState.getString("groupUri");
            currentPictureUri.setValue(savedInstanceState.getString("pictureUri"));
            shareDisabled = com.google.common.base.Optional.of(
                    savedInstanceState.getBoolean("disableShare", Boolean.FALSE.booleanValue()));
        }
        final Intent intent = getIntent();
        // When the helper returns true, onCreate stops here, before any view or computed value is
        // set up.
        if (TextUtils.isEmpty(groupUri)) {
            groupUri = intent.getStringExtra("groupUri");
            if (UiUtils.finishIfFalse(this,
                    groupUri != null && !groupUri.isEmpty(), "GroupPictureCommentsActivity invoked without group uri")) {
                return;
            }
        }
        if (TextUtils.isEmpty(currentPictureUri.get())) {
            if (intent.hasExtra("pictureUri")) {
                currentPictureUri.setValue(intent.getStringExtra("pictureUri"));
            }
            if (UiUtils.finishIfFalse(this,
                    !TextUtils.isEmpty(currentPictureUri.get())
                    , "GroupPictureCommentsActivity invoked without initial group picture uri")) {
                return;
            }
        }

        if (!shareDisabled.isPresent()) {
            shareDisabled = com.google.common.base.Optional.of(intent.getBooleanExtra("disableShare", false));
        }

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays whenever sharing
        // is disabled for this picture.
        if (shareDisabled.get()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        final EmoticonPanelViewLayout layout =
                (EmoticonPanelViewLayout) findViewById(R.id.activity_group_picture_comments_root);
        picturePager = (ViewPager) findViewById(R.id.pager);
        // All panel views are looked up under the emoticon root, and the input panel is registered
        // with that root so it can manage the emoticon area.
        if (layout != null) {
            inputPanel = (EmoticonInputPanel) layout.findViewById(R.id.emoticon_input_panel);
            upperLayout = layout.findViewById(R.id.group_picture_comments_upper_layout);
            lowerLayout = layout.findViewById(R.id.group_picture_comments_lower_layout);
            dateAddedText = (TextView) layout.findViewById(R.id.pic_date_added_text);
            captionText = (TextView) layout.findViewById(R.id.pic_caption_text);
            likingIcon = (ImageView) layout.findViewById(R.id.pic_liking);
            commentList = (ListView) layout.findViewById(R.id.pic_comment_list);
            commentCountText = (TextView) layout.findViewById(R.id.group_pic_comment_count);

            layout.setEmoticonInputPanel(inputPanel);
        }

        // Recomputes from currentPictureUri on each evaluation, so selecting another page switches
        // the comment list without a new adapter.
        commentsSource = new DerivedList<GroupPictureCommentEntity>() {
            @Override
            protected List<GroupPictureCommentEntity> compute() throws ObservableException {
                Alaskaki.getAppModel();
                return (List<GroupPictureCommentEntity>) Alaskaki.getUiModels()
                        .queryGroupPictureComments(currentPictureUri.get()).get();
            }
        };
        commentAdapter = new CommentListAdapter(commentsSource);
        // Always-scroll transcript mode keeps the newest comment in view as items arrive. The
        // selection below starts at the last row, and with no rows the count minus one is -1.
        commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        commentList.setAdapter(commentAdapter);
        commentList.setSelection(commentAdapter.getCount() - 1);
        commentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Tapping the comment count shows or hides the comment list.
        commentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commentList.setVisibility(
                        commentList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        toolbar = (GroupsPictureToolbar) findViewById(R.id.group_picture_comments_toolbar);
        // The title is left blank because refreshTask writes the position and count into the
        // toolbar's own views.
        setupToolbarWithTitle(toolbar, "");

        // Returns an empty map while the query is pending or has no pictures. Otherwise it sorts
        // by ascending timestamp and numbers the pictures from 0. For example, timestamps 30, 10
        // and 20 give 0 for the picture at 10, 1 for 20 and 2 for 30.
        pictureUriMap = new ComputedValue<com.google.common.collect.BiMap<Integer, String>>((byte) 0) {

            @Override
            protected com.google.common.collect.BiMap<Integer, String> compute()
                    throws ObservableException {
                final com.google.common.collect.BiMap<Integer, String> pictureUris = com.google.common.collect.HashBiMap.create();
                Alaskaki.getAppModel();
                final ObservableList groupPictures =
                                Alaskaki.getUiModels()
                                        .queryGroupPictures(groupUri);
                if (groupPictures.isPending()) {
                    return pictureUris;
                }
                final List<GroupPictureEntity> pictures =
                                (List<GroupPictureEntity>) groupPictures.get();
                if (pictures == null
                        || pictures.isEmpty()) {
                    return pictureUris;
                }

                Collections
                        .sort(pictures,
                                new Comparator<GroupPictureEntity>() {
                                    @Override
                                    public int compare(GroupPictureEntity lhs,
                                                       GroupPictureEntity rhs) {
                                        // Subtracting the timestamps and taking the signum gives a
                                        // -1, 0 or 1 comparator result. The sort reorders the list
                                        // returned by the query in place.
                                        return UiUtils.signum(lhs.timestamp
                                                - rhs.timestamp);
                                    }
                                });
                for (int i = 0; i < pictures.size(); i++) {
                    pictureUris.put(i, pictures.get(i).uri);
                }
                return pictureUris;
            }
        };

        // The adapter gets a copy of whatever the map has cached now, which may be empty.
        // refreshTask later swaps in a fresh copy and notifies the pager.
        pagerAdapter = new PicturePagerAdapter(
                getSupportFragmentManager(), com.google.common.collect.HashBiMap.create(pictureUriMap.getCached()));

        picturePager.setPageTransformer(true, new PicturePageTransformer());
        picturePager.setAdapter(pagerAdapter);

        inputPanel.setOnActionClickedListener(inputPanelListener);

        picturePager.addOnPageChangeListener(pageChangeListener);

        messageInput = inputPanel.getMessageInput();
        // Caps the input at twice the padding dimension plus 4.3 line heights. For example, 8px
        // padding and 40px lines give 16 + 172 = 188px.
        messageInput.setMaxHeight(
                getResources().getDimensionPixelSize(R.dimen.conversation_message_input_box_padding) * 2
                        + (int) (messageInput.getLineHeight() * 4.3f));

        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v,
                                 final int keyCode,
                                 final KeyEvent event) {
                boolean result = false;
                // Enter sends the comment only on key-up and only when the input is not blank. Any
                // other key, or blank text, leaves the event unconsumed.
                if (!UiUtils.isBlankText(messageInput)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            sendComment();
                            result = true;
                            break;
                        default:
                            break;
                    }
                }
                return result;
            }
        });

        // Caps comment input at 256 characters through the shared watcher.
        MaxLengthTextWatcher.attach(messageInput, 256);

        // Each lookup is guarded by a TriState check, so the result stays false until the group,
        // picture and contact are all known to be present.
        canDeletePicture = new ComputedValue<Boolean>((byte) 0) {

            @Override
            protected Boolean compute() throws ObservableException {
                boolean canDelete = false;

                Alaskaki.getAppModel();
                final GroupSettings group =
                        Alaskaki.getUiModels()
                                .getGroup(groupUri);
                if (group.visibility == TriState.YES) {
                    Alaskaki.getAppModel();
                    final GroupPictureEntity pictureEntity =
                            Alaskaki.getUiModels()
                                    .getGroupPicture(currentPictureUri.get(),
                                            groupUri);
                    if (pictureEntity.exists == TriState.YES) {
                        Alaskaki.getAppModel();
                        final Contact contact = Alaskaki.getUiModels()
                                .getGroupContact(pictureEntity.senderUri);
                        if (contact.visibility == TriState.YES) {
                            Alaskaki.getAppModel();
                            final String selfId =
                                    Alaskaki.getDataModel()
                                            .getLocalPin();
                            if (group.isAdmin
                                    || selfId.equalsIgnoreCase(contact.pin)) {
                                canDelete = true;
                            }
                        }
                    }
                }

                return canDelete;
            }
        };

        // Image fetcher that comment rows pass to their avatar views. onDestroy flushes it and
        // detaches it from this activity.
        activityHelper = GroupUtils.createAvatarRequest(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null map means onCreate returned early, so the views and monitors below were never set
        // up and must not be touched.
        if (pictureUriMap == null) {
            return;
        }
        pictureUriMap.dispose();

        // Listeners are detached and view references dropped so these views no longer call back
        // into or hold on to the destroyed activity.
        messageInput.setOnFocusChangeListener(null);
        messageInput.setOnKeyListener(null);
        messageInput = null;
        commentList.setOnItemClickListener(null);
        commentList.setOnItemLongClickListener(null);
        deleteTask.stop();
        // contextMenuHelper exists only after a context menu has been opened on a comment.
        if (contextMenuHelper != null) {
            contextMenuHelper.stop();
        }
        likingIcon.setImageDrawable(null);
        if (activityHelper != null) {
            activityHelper.flushCache();
            activityHelper.clearActivity(this);
            activityHelper = null;
        }
        inputPanel.setStickerPickerListener(null);
        inputPanel.setOnCartClickedListener(null);
        inputPanel.release();
        inputPanel.removeAllViews();
        inputPanel = null;
        // The toolbar's avatar is recycled and its views removed before the toolbar reference is
        // dropped.
        if (toolbar.mAvatarView != null) {
            toolbar.mAvatarView.recycle();
            toolbar.mAvatarView.removeAllViewsInLayout();
            toolbar.mAvatarView = null;
        }
        toolbar.mPictureCountView = null;
        toolbar.removeAllViewsInLayout();
        toolbar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh monitor starts before the comment adapter and is stopped after it in
        // onPause, so both observe only while the activity is in the foreground.
        refreshTask.start();
        commentAdapter.start();
    }

    @Override
    public void onPause() {
        commentAdapter.stop();
        refreshTask.stop();
        if (inputPanel != null) {
            // Closes the emoticon or lower panel so it is not left open when the user returns.
            inputPanel.closeLowerPanel();
        }
        Alaskaki.getNotificationManager()
                .dispatchRead(null);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The keys match those onCreate reads, so a recreated activity restores the group, current
        // picture and share flag.
        outState.putString("groupUri", groupUri);
        outState.putString("pictureUri", currentPictureUri.get());
        outState.putBoolean("disableShare", shareDisabled.get());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.group_picture_comment_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem delete = menu.findItem(R.id.picture_group_contextual_delete);
        if (delete != null) {
            // Reading canDeletePicture here evaluates its permission chain each time the menu is
            // prepared.
            delete.setVisible(canDeletePicture.get());
        }
        // Share, save and set-as are all hidden when sharing was disabled. An absent flag counts
        // as shareable.
        final boolean shareable = !(shareDisabled.isPresent() && shareDisabled.get());
        MenuItem shareItem = menu.findItem(R.id.picture_share_menu);
        if (shareItem != null) {
            shareItem.setVisible(shareable);
        }
        MenuItem saveItem = menu.findItem(R.id.picture_save_menu);
        if (saveItem != null) {
            saveItem.setVisible(shareable);
        }
        MenuItem setAsItem = menu.findItem(R.id.picture_set_as_menu);
        if (setAsItem != null) {
            setAsItem.setVisible(shareable);
        }

        MenuItem likeItem = menu.findItem(R.id.picture_like_menu);
        if (likeItem != null) {
            String likeItemTitle;
            int likeIconResId;
            // Title and icon reflect the like state stored by the last refreshTask evaluation.
            if (pictureInfo.liked) {
                likeItemTitle = getString(R.string.group_unlike_picture);
                likeIconResId = R.drawable.ic_menu_unlike;
            } else {
                likeItemTitle = getString(R.string.group_like_picture);
                likeIconResId = R.drawable.ic_menu_like;
            }
            likeItem.setTitle(likeItemTitle);
            likeItem.setIcon(likeIconResId);
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.picture_share_menu: {
                Alaskaki.getAppModel();
                // Shares a copy on external storage rather than the picture's own path. If the
                // copy fails, no chooser is shown but the item still counts as handled.
                final String filePath =
                        Alaskaki.getUiModels()
                                .getGroupPicture(currentPictureUri.get(),
                                        groupUri)
                                .picturePath;
                final Intent shareIntent = new Intent();
                final File sharedFile = copyToShareFile(filePath);

                if (sharedFile != null) {
                    shareIntent
                            .setAction(Intent.ACTION_SEND);
                    shareIntent
                            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
                    // Besides the standard stream extra, the intent carries the file URI, group
                    // and picture URIs under app-specific keys.
                    shareIntent.putExtra("picturePath", Uri.fromFile(sharedFile).toString());
                    shareIntent.putExtra("groupUri", groupUri);
                    shareIntent.putExtra("pictureUri", currentPictureUri.get());
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent,
                            getResources().getText(R.string.group_share_picture)));
                }
                result = true;
            }
            break;
            case R.id.picture_save_menu:
                // Saving to the gallery is attempted only while external storage is mounted.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    ImageUtil.saveImageToGallery(pictureInfo.picturePath,
                            GroupPictureCommentsActivity.this,
                            ImageUtil.getMimeTypeFromPath(pictureInfo.picturePath));
                }
                result = true;
                break;
            case R.id.picture_set_as_menu:
                // The picture is first copied to a new image file, with the GIF flag passed for
                // GIF MIME types. If the copy throws, the error is logged and SetAsActivity
                // receives the original path instead.
                if (!TextUtils.isEmpty(pictureInfo.picturePath)) {
                    final Intent setAsIntent = new Intent(GroupPictureCommentsActivity.this, SetAsActivity.class);
                    String path = pictureInfo.picturePath;
                    try {
                        String mimeType = ImageUtil.getMimeTypeFromPath(path);
                        String to = ImageUtil.createImageFilePath(
                                GroupPictureCommentsActivity.this, TextUtils.equals(mimeType, "image/gif"));
                        FileUtils.copyFile(path, to);
                        path = to;
                    } catch (final Exception e) {
                        Logger.error("temporary file copy failed for group picture setas", e);
                    }
                    setAsIntent.putExtra("extra_image_path", path);
                    startActivity(setAsIntent);
                }
                result = true;
                break;
            case R.id.picture_like_menu: {
                // Toggles the like: a liked picture gets its favorite tag removed, otherwise the
                // tag is added with the localized "likes this picture" message.
                if (pictureInfo.liked) {
                    Alaskaki.getAppModel();
                    Alaskaki.getUiModels()
                            .sendRequest(GroupService.Requests.groupPictureFavoriteTagRemove(currentPictureUri.get()));
                } else {
                    Alaskaki.getAppModel();
                    Alaskaki.getUiModels()
                            .sendRequest(
                                    GroupService.Requests.groupPictureFavoriteTagAdd(currentPictureUri.get())
                                            .setMessage(getResources().getString(R.string.group_likes_this_picture)));
                }
                result = true;
            }
            break;
            case R.id.picture_group_settings_menu:
                GroupUtils.openGroupSettings(this, groupUri);
                result = true;
                break;
            case R.id.picture_group_contextual_delete:
                Logger.debug("ActionMode bottom Item Clicked",
                        GroupPictureCommentsActivity.class);
                // Deletion runs through the deleteTask monitor, which checks the group state and
                // permission and then shows a dialog or deletes directly.
                deleteTask.start();
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The position from the long-pressed list row indexes the comment adapter to find the
        // sender contact.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position;
        Alaskaki.getAppModel();
        final Contact commentContact =
                Alaskaki.getUiModels().getGroupContact(
                        ((GroupPictureCommentEntity) commentAdapter.getItem(position)).senderUri);
        // The menu header is filled only when the KeyCheckAction completes. selectedCommentText is
        // therefore set only then, not when the menu is created.
        contextMenuHelper = new KeyCheckAction(commentContact,
                Alaskaki.getDataModel()) {
            @Override
            public void onComplete() {
                selectedCommentText =
                        ((GroupPictureCommentEntity) commentAdapter.getItem(position)).message;
                final ViewGroup headerView =
                        (ViewGroup) getLayoutInflater().inflate(
                                R.layout.context_menu_header, null);
                final InlineImageTextView header =
                        (InlineImageTextView) headerView
                                .findViewById(R.id.context_header);
                if (header != null && selectedCommentText != null) {
                    header.setText(selectedCommentText);
                    menu.setHeaderView(headerView);
                }
            }
        };
        contextMenuHelper.start();

        // The copy item is always added, whatever the outcome of the header check.
        menu.add(Menu.NONE, R.id.actionmode_menu_item_groups_comment_copy, Menu.NONE,
                R.string.group_picture_copy_comment);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionmode_menu_item_groups_comment_copy:
                // Copies the text stored by the context-menu helper as plain text, then confirms
                // with a toast.
                UiUtils.setClipboardData(this,
                        ClipData.newPlainText("simple text", selectedCommentText));
                UiUtils.showToast(this,
                        getString(R.string.message_copied));
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    // Copies the picture to a fixed file on external storage so that other apps can read it.
    private static File copyToShareFile(final String sourcePicturePath) {
        // Returns null when external storage is not mounted or the copy throws. Every share
        // overwrites the same share.jpg.
        FileChannel fin = null;
        FileChannel fout = null;
        final File sourceFile = new File(sourcePicturePath);
        String augPicturePath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            augPicturePath =
                    Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/share.jpg";
        }

        if (augPicturePath == null) {
            return null;
        }

        final File outFile = new File(augPicturePath);
        try {
            fin = new FileInputStream(sourceFile).getChannel();
            fout = new FileOutputStream(outFile).getChannel();
            long position = 0;
            long count;
            // transferTo may move fewer bytes than requested, so the loop advances until the whole
            // file is copied or a call moves nothing. For example, for a 5 MB file, a first call
            // that moves 2 MB leaves the next call asking for the remaining 3 MB.
            while (position < fin.size() && (count = fin.transferTo(position, fin.size() - position, fout)) > 0) {
                position += count;
            }

        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            // Both channels are closed whichever path was taken. A failure while closing is only
            // logged, and the file is still returned.
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        return outFile;

    }

    /**
     * Action callback that toggles the on-screen chrome. Hiding also closes the lower panel and
     * the comment list. Showing brings back the panels but not the comment list.
     */
    @Override
    public final void run() {
        panelVisible = !panelVisible;
        if (panelVisible) {
            inputPanel.setVisibility(View.VISIBLE);
            upperLayout.setVisibility(View.VISIBLE);
            lowerLayout.setVisibility(View.VISIBLE);

        } else {
            inputPanel.closeLowerPanel();
            inputPanel.setVisibility(View.GONE);
            upperLayout.setVisibility(View.GONE);
            lowerLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);

        }
    }

    /**
     * Sends the delete request with the negated deleteRemote flag as its first argument, then
     * shows a toast and finishes at once without waiting for the request's result.
     */
    public final void deletePicture(boolean deleteRemote) {
        Alaskaki.getAppModel();
        Alaskaki.getUiModels().sendRequest(
                GroupService.Requests.groupPictureDelete(!deleteRemote, currentPictureUri.get()));
        UiUtils.showToast(this,
                getString(R.string.picture_deleted));
        finish();
    }

    /**
     * Trims the input, ignores it if empty, and clears the field after queuing the comment for the
     * current picture.
     */
    private void sendComment() {
        final String message =
                messageInput.getText().toString().trim();
        if (!message.isEmpty()) {
            Alaskaki.getAppModel();
            Alaskaki.getUiModels()
                    .sendRequest(
                            (new GroupService.Requests.GroupPictureCommentAdd(message, currentPictureUri.get())));
            messageInput.setText("");
        }
    }

    /**
     * The map is replaced by refreshTask whenever pictures change, and the position methods below
     * keep existing fragments consistent with it.
     */
    public final class PicturePagerAdapter extends FragmentStateAdapter {

        com.google.common.collect.BiMap<Integer, String> pictureUris;

        public PicturePagerAdapter(final android.support.v4.app.FragmentManager fragmentManager, final com.google.common.collect.BiMap<Integer, String> pictureUris) {
            super(fragmentManager);
            this.pictureUris = pictureUris;
        }

        @Override
        public android.support.v4.app.Fragment getItem(final int position) {
            final String uri = pictureUris.get(position);
            if (uri == null) {
                Logger.debug(
                        "Unable to find a picture uri at position %d", position);
            }
            GroupPictureCommentsFragment fragment = new GroupPictureCommentsFragment();
            Bundle args = new Bundle();
            args.putString("groupUri", groupUri);
            args.putString("pictureUri", uri);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pictureUris == null ? 0 : pictureUris.size();
        }

        @Override
        public int getItemPosition(final Object object) {
            final GroupPictureCommentsFragment pictureFragment =
                    (GroupPictureCommentsFragment) object;
            final String pictureUri =
                    pictureFragment.getArguments().getString("pictureUri");

            final Integer position = pictureUris.inverse().get(pictureUri);
            if (position != null && position.intValue() >= 0) {
                return position.intValue();
            }

            return POSITION_NONE;
        }

        @Override
        public long getItemId(final int position) {
            return pictureUris.get(position).hashCode();
        }
    }

    /**
     * Rows are keyed by message ID so the observable adapter can match comments across list
     * updates.
     */
    public final class CommentListAdapter extends ObservableValueAdapter {

        public CommentListAdapter(
                                  final Value<List<GroupPictureCommentEntity>> source) {
            super(source);
        }

        @Override
        protected Object getKey(final Object item) {
            return ((GroupPictureCommentEntity) item).messageId;
        }

        @Override
        public View createView(final int position, final View convertView,
                                  final ViewGroup parent) {
            final View view =
                    LayoutInflater.from(GroupPictureCommentsActivity.this)
                            .inflate(R.layout.list_item_group_pic_comment,
                                    parent, false);
            final CommentViewHolder holder = new CommentViewHolder();
            holder.avatarView =
                    (AvatarView) view.findViewById(R.id.comment_avatar);
            holder.nameText =
                    (InlineImageTextView) view.findViewById(R.id.comment_name);
            holder.messageText =
                    (InlineImageTextView) view
                            .findViewById(R.id.comment_message);
            holder.dateText = (TextView) view.findViewById(R.id.comment_date);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(final View view, final Object entity)
                throws ObservableException {
            final GroupPictureCommentEntity comment =
                    (GroupPictureCommentEntity) entity;
            final CommentViewHolder holder =
                    (CommentViewHolder) view.getTag();

            // The name comes first from the presence profile. When the contact has a non-zero
            // regId whose profile is present with shareState YES, that profile's name replaces it.
            Alaskaki.getAppModel();
            final Contact contactEntity =
                    Alaskaki.getUiModels()
                            .getGroupContact(comment.senderUri);
            com.google.common.base.Optional<UserProfile> profile = ConversationText.loadContactForPresence(contactEntity);
            holder.avatarView.setGroupContent(contactEntity, activityHelper);
            holder.nameText
                    .setText(ConversationText.getContactName(profile, contactEntity));
            if (contactEntity.regId != 0) {
                final com.google.common.base.Optional<UserProfile> profileEntity = ConversationText.loadContactById(contactEntity.regId);
                if (profileEntity.isPresent() && profileEntity.get().shareState == TriState.YES) {
                    holder.nameText
                            .setText(ConversationText.getContactName(profileEntity, contactEntity));
                }

            }
            // A comment flagged likedByMe shows the localized "likes this picture" text instead of
            // its message body.
            if (comment.likedByMe) {
                holder.messageText.setText(getResources().getString(
                        R.string.group_likes_this_picture));
            } else {
                holder.messageText.setText(comment.message);
            }
            holder.dateText.setText(TimeFormatter.formatTime(
                    getApplicationContext(), comment.timestamp));
        }

        protected final class CommentViewHolder {
            AvatarView avatarView;
            InlineImageTextView nameText;
            InlineImageTextView messageText;
            TextView dateText;
        }
    }

    /**
     * Switching pages makes the selected picture current, which triggers the comment source and
     * refreshTask to recompute. The list is hidden on each switch.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    com.google.common.collect.BiMap<Integer, String> uriMap = pictureUriMap.getCached();
                    currentPictureUri.setValue(uriMap.get(position));
                    commentList.setVisibility(View.GONE);
                    Intent intent = getIntent();
                    // The showComments extra is removed after first use, so only the first page
                    // selection honors it.
                    if (intent != null && intent.hasExtra("showComments")) {
                        boolean showComments = intent.getBooleanExtra("showComments", false);
                        commentList.setVisibility(showComments ? View.VISIBLE : View.GONE);
                        intent.removeExtra("showComments");
                    }
                }
            };

    /**
     * Only send has behaviour here. The picture callback returns true, the panel factories return
     * null, and the other buttons do nothing.
     */
    private final EmoticonInputPanel.ActionListener inputPanelListener =
            new EmoticonInputPanel.ActionListener() {

                @Override
                public void onSendClicked() {
                    sendComment();
                }

                @Override
                public boolean onPictureClicked() {
                    return true;
                }

                @Override
                public void onGroupEventClicked() {
                }

                @Override
                public void onGroupListClicked() {
                }

                @Override
                public ContextAwareLayout createMorePanel() {
                    return null;
                }

                @Override
                public ContextAwareLayout createAttachmentPanel() {
                    return null;
                }

                @Override
                public BrirotoPanel createBrirotoPanel() {
                    return null;
                }

                @Override
                public void onDropboxClicked() {
                }

                @Override
                public void onFileClicked() {
                }

                @Override
                public void onCameraClicked() {
                }
            };

    /**
     * Timestamps are in seconds and are multiplied by 1000. Today shows the time and uploader,
     * yesterday shows only the uploader, and anything older shows the whole days elapsed plus one;
     * for example, 3.5 days ago gives 3 + 1 = 4.
     */
    private String formatAddedText(GroupPictureEntity entity) {
        Alaskaki.getAppModel();
        final Contact uploader = Alaskaki.getUiModels().getGroupContact(entity.senderUri);
        long now = System.currentTimeMillis();
        long timeInMilliseconds  = entity.timestamp * 1000L;
        String personText = ConversationText.getContactName(ConversationText.loadContactForPresence(uploader),
                uploader);
        if (DateFormatUtils.isToday(timeInMilliseconds)) {
            return String.format(getResources().getString(R.string.group_picture_added_today),
                    DateFormatUtils.formatDateTime(GroupPictureCommentsActivity.this,
                            entity.timestamp * 1000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM), personText);
        } else if (DateFormatUtils.isYesterday(timeInMilliseconds)) {
            return String.format(getResources().getString(R.string.group_picture_added_yesterday),
                    personText);
        } else {
            long timeFrame = ((now - timeInMilliseconds) / DateUtils.DAY_IN_MILLIS) + 1;
            return String.format(getResources().getString(R.string.group_picture_added_days)
                    , timeFrame, personText);
        }
    }

    /**
     * Evaluation reads pictureUriMap, currentPictureUri and the group, picture and comment models,
     * so it runs again whenever any of them changes while the monitor is started.
     */
    private ObservableMonitor refreshTask =
            new ObservableMonitor((byte) 0) {

                @Override
                public void evaluate() throws ObservableException {
                    com.google.common.collect.BiMap<Integer, String> uriMap = pictureUriMap.get();
                    Integer position = uriMap.inverse().get(currentPictureUri.get());
                    // A non-empty map is copied into the adapter and the pager is told to re-query
                    // positions. An empty map leaves the adapter's map as it was.
                    if (uriMap != null && !uriMap.isEmpty()) {
                        pagerAdapter.pictureUris = com.google.common.collect.HashBiMap.create(uriMap);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // When the current URI is not in the map but the initial jump has already
                    // happened, the pager's current page is used for the toolbar count.
                    if (position == null && initialPositionApplied) {
                        position = picturePager.getCurrentItem();
                    }
                    if (position != null) {
                        GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(groupUri);
                        int pictureCount = uriMap.size();
                        // The toolbar shows a one-based position. For example, page index 2 of 5
                        // pictures reads as 3 of 5.
                        int displayPosition = position + 1;
                        if (groupSettings != null && groupSettings.visibility == TriState.YES
                                && toolbar.mAvatarView != null) {
                            toolbar.mAvatarView.setContent(groupSettings);
                        }
                        toolbar.mPictureCountView.setText(String.format(
                                toolbar.getResources().getString(R.string.group_picture_roll_count),
                                displayPosition, pictureCount));
                        // Finishes when the position equals the picture count or there are no
                        // pictures. For example, 3 pictures with position 3 end the activity.
                        if (pictureCount == position
                                || pictureCount == 0) {
                            finish();
                        }
                        if (!initialPositionApplied) {
                            picturePager.setCurrentItem(position);
                            initialPositionApplied = true;
                        }
                    }
                    // The stored entity is what the menus read, so invalidating the options menu
                    // after this would show the new like state.
                    pictureInfo = Alaskaki.getUiModels().getGroupPicture(currentPictureUri.get(), groupUri);

                    captionText.setVisibility(
                            !TextUtils.isEmpty(pictureInfo.alternateText) ?
                                    View.VISIBLE : View.GONE);
                    captionText.setText(pictureInfo.alternateText);
                    captionText.setSingleLine(singleLineCaption);
                    // The caption listener is set again on each evaluation and toggles the
                    // single-line mode kept in singleLineCaption.
                    captionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            singleLineCaption = !singleLineCaption;
                            captionText.setSingleLine(singleLineCaption);
                        }
                    });
                    dateAddedText.setText(formatAddedText(pictureInfo));
                    likingIcon
                            .setVisibility(pictureInfo.liked
                                    ? View.VISIBLE
                                    : View.GONE);

                    Alaskaki.getAppModel();
                    // The count comes from the same comment query as commentsSource. The count
                    // view is hidden, with empty text, when there are no comments.
                    final int numComments =
                            ((List) Alaskaki.getUiModels()
                                    .queryGroupPictureComments(
                                            currentPictureUri.get()).get()).size();
                    commentCountText.setVisibility(numComments > 0
                            ? View.VISIBLE
                            : View.GONE);
                    commentCountText.setText(numComments > 0 ? Integer
                            .toString(numComments) : "");
                    // An empty comment source hides the list. Otherwise the list is opened
                    // automatically only when it is hidden and the picture has unseen comments.
                    if (commentsSource.getItems().isEmpty()) {
                        commentList.setVisibility(View.GONE);
                    } else {
                        if (commentList.getVisibility() == View.GONE && pictureInfo.commentsSplat) {
                            commentList.setVisibility(View.VISIBLE);
                        }
                    }

                    Alaskaki.getNotificationManager().dispatchRead(
                            GroupUtils.getGroupIgnoreNotificationKey(currentPictureUri.get(), "groupPictureUri"));
                    // Because && binds tighter than ||, this clears both splats when the picture
                    // has a splat, or when it has a comment splat and its existence is not NO.
                    if (pictureInfo.exists != TriState.NO && pictureInfo.commentsSplat
                            || pictureInfo.splat) {

                        Alaskaki.getAppModel();
                        Alaskaki.getUiModels()
                                .sendRequest(new GroupService.Requests.GroupClearSplatPicture(pictureInfo.uri));
                        Alaskaki.getAppModel();
                        Alaskaki.getUiModels()
                                .sendRequest(new GroupService.Requests.GroupClearSplatPictureComments(pictureInfo.uri));
                    }
                }
            };

    /**
     * Returns false while the group's visibility is not YES. Once the group is visible, it acts on
     * the permission and returns true.
     */
    private final ConditionalMonitor deleteTask =
            new ConditionalMonitor() {
                @Override
                public boolean isSatisfied() {
                    boolean result = false;
                    Alaskaki.getAppModel();
                    final GroupSettings group = Alaskaki.getUiModels().getGroup(groupUri);
                    if (group.visibility != TriState.YES) {
                        result = false;
                    } else {
                        // An admin with permission gets a dialog. A non-admin sender deletes
                        // straight away with deleteRemote true. Without permission, nothing is
                        // deleted but the task still reports true.
                        if (group.isAdmin && canDeletePicture.get()) {
                            GroupUtils.createDeletePictureDialog(GroupPictureCommentsActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // On the positive button, deleteRemote stays true
                                            // unless the dialog's remote-delete setting is
                                            // checked, in which case it is passed as false.
                                            if (which == DialogInterface.BUTTON_POSITIVE && dialog instanceof Dialog) {
                                                boolean deleteRemote = true;
                                                final View view = ((Dialog) dialog).findViewById(R.id.group_picture_delete_remote);
                                                if (view instanceof SettingCompoundButton
                                                        && ((SettingCompoundButton) view).compoundButton.isChecked()) {
                                                    deleteRemote = false;
                                                }
                                                deletePicture(deleteRemote);
                                            }
                                        }
                                    });
                        } else if (canDeletePicture.get()) {
                            deletePicture(true);
                        }
                        result = true;
                    }
                    return result;
                }

            };
}
