/*
 * Shows every picture message of one conversation in a swipeable pager, starting at the picture
 * whose message id arrives in saved state or the intent. picturesSource supplies the live list,
 * and two computed values derive from it a map from message id to picture pair and a bimap from
 * page index to message id. refreshTask runs only between onResume and onPause. On each pass it
 * pushes a copy of the index map into PictureAdapter, updates the toolbar title and count, moves
 * the pager to the starting page once, and fills the caption and sender line for the current key.
 * Page swipes write the new key into pictureKey, which the next refresh pass reads. run toggles
 * the toolbar and lower bar, and the menu offers share, save and set-as unless sharing is disabled
 * or the view is read-only.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.main.bbmds.ConversationPictureViewerToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.models.MessagePicturePair;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.FragmentStateAdapter;
import com.norvanor.ui.base.Action;
import com.norvanor.ui.fragments.PictureViewerFragment;
import com.norvanor.ui.transformers.PicturePageTransformer;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConversationPictureViewerActivity extends BaliChildActivity
        implements Action
{
    /**
     * Conversation uri, taken from saved state first and then from the intent; onCreate stops
     * early when neither supplies one.
     */
    String groupUri;
    /**
     * Live list of the conversation's picture messages; its item order is the page order.
     */
    private DerivedList<MessagePicturePair> picturesSource;
    /**
     * Message id to picture pair, rebuilt from picturesSource; refreshTask and the adapter look
     * pictures up here by key.
     */
    private ComputedValue<Map<String, MessagePicturePair>> picturesByKey;
    /**
     * Page index to message id, with the inverse giving the index for a key; for items A, B, C it
     * holds 0 to A, 1 to B, 2 to C, and the inverse maps B to 1.
     */
    private ComputedValue<BiMap<Integer, String>> pictureKeys;
    /**
     * False until refreshTask has moved the pager to the starting page. After that it no longer
     * moves the pager, and a key with no index falls back to the page on screen.
     */
    private boolean initialPageSet;
    /**
     * Flipped by taps on the caption; each refresh pass applies it again, so the choice carries
     * over to the next picture.
     */
    private boolean singleLineCaption;
    private boolean readOnly;
    /**
     * Absent until read from saved state or the intent; onPrepareOptionsMenu treats absent as
     * sharing allowed.
     */
    private Optional<Boolean> disableShare;
    private ProgressBar progressBar;
    private ViewPager pager;
    private PictureAdapter pagerAdapter;
    /**
     * Pair for the current key, set by refreshTask; menu actions do nothing while it is null.
     */
    private MessagePicturePair currentPicture;
    private InlineImageTextView captionText;
    private InlineImageTextView dateAddedText;
    ConversationPictureViewerToolbar toolbar;
    private View lowerLayout;
    /**
     * Message id of the picture on screen. It starts as "", and onCreate stops early if saved
     * state and the intent both leave it empty.
     */
    private final ObservableValue<String> pictureKey;
    /**
     * Starts true because the toolbar is shown at first; run flips it.
     */
    private boolean toolbarVisible;
    /**
     * Started in onResume and stopped in onPause, so screen updates happen only while the activity
     * is in the foreground.
     */
    private final ObservableMonitor refreshTask;
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener;

    public ConversationPictureViewerActivity() {
        this.initialPageSet = false;
        this.singleLineCaption = false;
        this.toolbarVisible = true;
        this.pictureKey = new ObservableValue<String>("");
        this.disableShare = Optional.absent();
        // When the user swipes, the key at the selected index is copied into pictureKey for the
        // next refresh pass.
        this.pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(final int position) {
                final BiMap<Integer, String> keys = ConversationPictureViewerActivity.this.pictureKeys.getCached();
                ConversationPictureViewerActivity.this.pictureKey.setValue(keys.get(position));
            }
        };
        this.refreshTask = new ObservableMonitor((byte) 0) {
            @Override
            public final void evaluate() throws ObservableException {
                // Does nothing until onCreate has built pictureKeys.
                if (ConversationPictureViewerActivity.this.pictureKeys != null) {
                    final BiMap<Integer, String> keys = ConversationPictureViewerActivity.this.pictureKeys.get();
                    // Index of the current key; null when the key is not in the list, for example
                    // when its message has gone.
                    Integer position = keys.inverse().get(ConversationPictureViewerActivity.this.pictureKey.get());
                    if (keys != null) {
                        final PictureAdapter adapter = ConversationPictureViewerActivity.this.pagerAdapter;
                        // The adapter gets a fresh copy of the map, then notifyDataSetChanged
                        // makes the pager re-check each page through getItemPosition.
                        adapter.pictureKeys = HashBiMap.create(keys);
                        adapter.notifyDataSetChanged();
                    }
                    // Once the first placement is done, a key without an index falls back to the
                    // pager's current page so the count still updates.
                    if (position == null && ConversationPictureViewerActivity.this.initialPageSet) {
                        position = ConversationPictureViewerActivity.this.pager.getCurrentItem();
                    }
                    if (position != null) {
                        final ConversationPictureViewerActivity activity = ConversationPictureViewerActivity.this;
                        final int index = position;
                        final ChatConversation conversation = Alaskaki.getDataModel().getConversation(activity.groupUri);
                        final int size = keys.size();
                        final ConversationPictureViewerToolbar pictureToolbar = activity.toolbar;
                        // The count is one-based: index 2 of 5 pictures shows as 3 of 5.
                        final int displayIndex = index + 1;
                        // The title is only replaced when the conversation is known to exist.
                        if (conversation != null && conversation.exists == TriState.YES) {
                            pictureToolbar.setTitle(conversation.subject);
                        }
                        pictureToolbar.mPictureCountView.setText(String.format(pictureToolbar.getResources().getString(R.string.group_picture_roll_count),
                                Integer.valueOf(displayIndex), Integer.valueOf(size)));
                        // Closes the viewer when no pictures remain.
                        if (size == 0) {
                            activity.finish();
                        }
                        // Runs once: moves the pager to the starting key, then shows the pager and
                        // hides the progress bar.
                        if (!ConversationPictureViewerActivity.this.initialPageSet) {
                            ConversationPictureViewerActivity.this.pager.setCurrentItem((int)position);
                            ConversationPictureViewerActivity.this.initialPageSet = true;
                            ConversationPictureViewerActivity.this.pager.setVisibility(View.VISIBLE);
                            ConversationPictureViewerActivity.this.progressBar.setVisibility(View.GONE);
                        }
                    }
                    // The current picture is looked up by key on every pass; a key missing from
                    // the map leaves currentPicture null.
                    final String key = ConversationPictureViewerActivity.this.pictureKey.get();
                    ConversationPictureViewerActivity.this.currentPicture = (ConversationPictureViewerActivity.this.picturesByKey.get().get(key));
                    if (ConversationPictureViewerActivity.this.currentPicture != null) {
                        final String caption = ConversationPictureViewerActivity.this.currentPicture.picture.caption;
                        // An empty or null caption hides the caption view.
                        final boolean empty = TextUtils.isEmpty(caption);
                        int visibility;
                        if (!empty) {
                            visibility = View.VISIBLE;
                        }
                        else {
                            visibility = View.GONE;
                        }
                        ConversationPictureViewerActivity.this.captionText.setVisibility(visibility);
                        ConversationPictureViewerActivity.this.captionText.setText(caption);
                        ConversationPictureViewerActivity.this.captionText.setSingleLine(ConversationPictureViewerActivity.this.singleLineCaption);
                        // Each tap switches the caption between one line and its full length.
                        ConversationPictureViewerActivity.this.captionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                ConversationPictureViewerActivity.this.singleLineCaption = !ConversationPictureViewerActivity.this.singleLineCaption;
                                ConversationPictureViewerActivity.this.captionText.setSingleLine(ConversationPictureViewerActivity.this.singleLineCaption);
                            }
                        });
                        ConversationPictureViewerActivity.this.dateAddedText.setVisibility(View.VISIBLE);
                        final BbmdsModel dataModel = Alaskaki.getDataModel();
                        final MessagePicturePair currentPicture = ConversationPictureViewerActivity.this.currentPicture;
                        // An incoming picture shows its sender's name; an outgoing one shows the
                        // local user's name.
                        ConversationPictureViewerActivity.this.dateAddedText.setText(ConversationText.rawName(dataModel.getUser(currentPicture.message.incoming ? currentPicture.picture.senderUri : Alaskaki.getDataModel().getLocalUri())));
                        // The TIFF warning toast appears on every refresh pass that lands on a
                        // TIFF picture.
                        if (ImageUtil.isTiffFile(ConversationPictureViewerActivity.this.currentPicture.picture.path)) {
                            UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.tiff_not_supported));
                        }
                    }
                    else {
                        // With no picture for the key, both text lines are hidden.
                        ConversationPictureViewerActivity.this.captionText.setVisibility(View.GONE);
                        ConversationPictureViewerActivity.this.dateAddedText.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_conversation_picture_viewer);
        // Saved state is read first, so intent extras only fill in what saved state left empty.
        if (bundle != null) {
            groupUri = bundle.getString("groupUri");
            this.pictureKey.setValue(bundle.getString("pictureKey"));
            this.disableShare = Optional.of(bundle.getBoolean("disableShare", false));
        }
        final Intent intent = this.getIntent();
        if (TextUtils.isEmpty(groupUri)) {
            groupUri = intent.getStringExtra("groupUri");
            // When this returns true, onCreate returns before any data or view setup.
            if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(groupUri), "ConversationPictureViewerActivity invoked without conversation uri")) {
                return;
            }
        }
        if (TextUtils.isEmpty(pictureKey.get())) {
            if (intent.hasExtra("pictureKey")) {
                this.pictureKey.setValue(intent.getStringExtra("pictureKey"));
            }
            if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(pictureKey.get()), "ConversationPictureViewerActivity invoked without initial group picture key")) {
                return;
            }
        }
        // Saved state is read with the intent value as its default; onSaveInstanceState does not
        // store this key, so the intent value is what is used.
        if (bundle != null) {
            readOnly = bundle.getBoolean("readOnly", this.getIntent().getBooleanExtra("readOnly", false));
        }
        else {
            readOnly = this.getIntent().getBooleanExtra("readOnly", false);
        }
        // The intent is used only when saved state gave no value; from here on the Optional is
        // present.
        if (!this.disableShare.isPresent()) {
            this.disableShare = Optional.of(intent.getBooleanExtra("disableShare", false));
        }
        // The window is made secure when sharing is disabled or the view is read-only.
        if (this.disableShare.get() || this.readOnly) {
            // FLAG_SECURE: keep protected pictures out of screenshots
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.picturesSource = Alaskaki.getDataModel().getPictureMessages(groupUri);
        // Built from the current items; when two items share an id, the later one replaces the
        // earlier.
        this.picturesByKey = new ComputedValue<Map<String, MessagePicturePair>>() {
            @Override
            protected final Map<String, MessagePicturePair> compute() throws ObservableException {
                final Map<String, MessagePicturePair> picturesById = new HashMap<>();
                final List<MessagePicturePair> items = ConversationPictureViewerActivity.this.picturesSource.getItems();
                if (!items.isEmpty()) {
                    for (final MessagePicturePair messagePicturePair : items) {
                        picturesById.put(messagePicturePair.message.getId(), messagePicturePair);
                    }
                }
                return picturesById;
            }
        };
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.lowerLayout = this.findViewById(R.id.conversation_picture_viewer_lower_layout);
        this.dateAddedText = (InlineImageTextView) this.findViewById(R.id.pic_date_added_text);
        this.captionText = (InlineImageTextView) this.findViewById(R.id.pic_caption_text);
        setupToolbarWithTitle(this.toolbar = (ConversationPictureViewerToolbar) this.findViewById(R.id.conversation_picture_viewer_toolbar), "");
        this.toolbar.setConversationUri(groupUri);
        // Indices follow list order; message ids must be unique, because HashBiMap.put rejects a
        // value that is already bound to another index.
        this.pictureKeys = new ComputedValue<BiMap<Integer, String>>((byte) 0) {
            @Override
            protected final BiMap<Integer, String> compute() throws ObservableException {
                final BiMap<Integer, String> map = HashBiMap.create();
                final List<MessagePicturePair> items = ConversationPictureViewerActivity.this.picturesSource.getItems();
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); ++i) {
                        map.put(i, items.get(i).message.getId());
                    }
                }
                return map;
            }
        };
        // The adapter starts from the cached snapshot, which refreshTask later replaces with fresh
        // copies.
        this.pagerAdapter = new PictureAdapter(this.getSupportFragmentManager(), HashBiMap.create(this.pictureKeys.getCached()));
        this.pager.setPageTransformer(true, new PicturePageTransformer());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // picturesSource is null when onCreate returned early, and then there is nothing to
        // release.
        if (this.picturesSource == null) {
            return;
        }
        // Releases the list and both computed values, then takes down the toolbar's avatar view,
        // loaders and refresher before dropping the toolbar.
        this.picturesSource.invalidate();
        this.pictureKeys.dispose();
        this.picturesByKey.dispose();
        final ConversationPictureViewerToolbar toolbar = this.toolbar;
        if (toolbar.mAvatarView
 != null) {
            toolbar.mAvatarView
.recycle();
            toolbar.mAvatarView
.removeAllViewsInLayout();
            toolbar.mAvatarView
 = null;
        }
        toolbar.conversationLoader.dispose();
        toolbar.membersLoader.invalidate();
        toolbar.avatarRefresher.stop();
        toolbar.removeAllViewsInLayout();
        this.toolbar = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both refreshers run only while in the foreground and are stopped again in onPause.
        this.refreshTask.start();
        this.toolbar.avatarRefresher.start();
    }

    @Override
    public final void onPause() {
        // Stopped before super.onPause so no refresh pass touches views once the activity is
        // pausing.
        this.refreshTask.stop();
        this.toolbar.avatarRefresher.stop();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        // These keys match the ones onCreate reads back from the bundle.
        bundle.putString("groupUri", this.groupUri);
        bundle.putString("pictureKey", this.pictureKey.get());
        bundle.putBoolean("disableShare", this.disableShare.get());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // Visible unless disableShare is true or the view is read-only; for example, disableShare
        // absent and readOnly false shows all three items.
        boolean isVisible = !this.disableShare.isPresent() || !this.disableShare.get();
        if (this.readOnly) {
            isVisible = false;
        }
        final MenuItem shareItem = menu.findItem(R.id.picture_share_menu);
        if (shareItem != null) {
            shareItem.setVisible(isVisible);
        }
        final MenuItem saveItem = menu.findItem(R.id.picture_save_menu);
        if (saveItem != null) {
            saveItem.setVisible(isVisible);
        }
        final MenuItem setAsItem = menu.findItem(R.id.picture_set_as_menu);
        if (setAsItem != null) {
            setAsItem.setVisible(isVisible);
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.conversation_picture_viewer_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        // Without a current picture or a non-empty path, every item returns false and is passed
        // on.
        if (this.currentPicture != null && menuItem != null) {
            final String path = this.currentPicture.picture.path;
            if (path != null && !path.isEmpty()) {
                switch (menuItem.getItemId()) {
                    default:
                        handled = false;
                        break;
                    case R.id.picture_share_menu:
                        // TIFF files are refused with a toast instead of being shared.
                        if (ImageUtil.isTiffFile(this.currentPicture.picture.path)) {
                            UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.tiff_not_supported));
                        }
                        else {
                            ImageViewerActivity.shareImage(this, path);
                        }
                        break;
                    case R.id.picture_save_menu:
                        // Saving happens only when external storage is "mounted"; otherwise
                        // nothing happens, and the item still counts as handled.
                        if ("mounted".equals(Environment.getExternalStorageState())) {
                            ImageUtil.saveImageToGallery(path, this, ImageUtil.getMimeTypeFromPath(path));
                        }
                        break;
                    case R.id.picture_set_as_menu:
                        if (ImageUtil.isTiffFile(this.currentPicture.picture.path)) {
                            UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.tiff_not_supported));
                        }
                        else {
                            // Set-as passes the file path to SetAsActivity under
                            // "extra_image_path".
                            final Intent intent = new Intent(this, SetAsActivity.class);
                            intent.putExtra("extra_image_path", path);
                            this.startActivity(intent);
                        }
                        break;
                }
            }
            else {
                handled = false;
            }
        }
        else {
            handled = false;
        }
        return handled;
    }

    /**
     * Called as the Action callback to toggle the toolbar and lower bar. The flag changes only
     * when an action bar exists, so it always matches what is shown.
     */
    @Override
    public final void run() {
        final boolean toolbarVisible = !this.toolbarVisible;
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            this.toolbarVisible = toolbarVisible;
            if (this.toolbarVisible) {
                actionBar.show();
                this.lowerLayout.setVisibility(View.VISIBLE);
            }
            else {
                actionBar.hide();
                this.lowerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one PictureViewerFragment per page from its own pictureKeys snapshot, which
     * refreshTask replaces before each notifyDataSetChanged.
     */
    public final class PictureAdapter extends FragmentStateAdapter
    {
        BiMap<Integer, String> pictureKeys;

        public PictureAdapter(final FragmentManager fragmentManager, final BiMap<Integer, String> pictureKeys) {
            super(fragmentManager);
            this.pictureKeys = pictureKeys;
        }

        @Override
        public final Fragment getItem(final int position) {
            // Each fragment's arguments carry the key and the file path; getItemPosition later
            // reads that key back.
            final String key = this.pictureKeys.get(position);
            if (key == null) {
                Logger.error("Unable to find a picture key at position %d", position);
            }
            final MessagePicturePair picturePair = ConversationPictureViewerActivity.this.picturesByKey.get().get(key);
            final PictureViewerFragment pictureViewerFragment = new PictureViewerFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("pictureKey", key);
            arguments.putString("picturePath", picturePair.picture.path);
            pictureViewerFragment.setArguments(arguments);
            return pictureViewerFragment;
        }

        @Override
        public final int getCount() {
            // There are zero pages while no map has been set.
            int size = 0;
            if (this.pictureKeys != null) {
                size = this.pictureKeys.size();
            }
            return size;
        }

        @Override
        public final int getItemPosition(final Object object) {
            // A fragment whose key is no longer mapped returns POSITION_NONE, so its page is
            // removed after notifyDataSetChanged.
            final Integer position = this.pictureKeys.inverse().get(((PictureViewerFragment)object).getArguments().getString("pictureKey"));
            if (position == null || position < 0) {
                return POSITION_NONE;
            }
            // A page that is kept reports its new index; after the first of three pictures is
            // removed, the page that was at index 2 reports 1.
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            // The id comes from the message id's hash, so a page keeps the same id when its index
            // shifts.
            return this.pictureKeys.get(position).hashCode();
        }
    }
}
