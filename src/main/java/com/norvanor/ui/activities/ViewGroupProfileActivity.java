/*
 * Shows a group's profile: avatar, name, description, several group cards, a horizontal picture
 * strip, and a toolbar menu for barcode invites, settings, passphrase, invites and name editing.
 * onCreate reads the group uri from the intent and builds the views and the groupLoader,
 * memberCountLoader and picturesList values. onResume starts two ObservableMonitors whose evaluate
 * methods copy group data and picture counts into the views, and onPause stops them. The refresher
 * writes inviteEnabled and passphraseEnabled, and onPrepareOptionsMenu reads them, so changes are
 * followed by invalidateOptionsMenu. onActivityResult handles barcode scans and icon choices.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.InlineImageTextViewToolbar;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.group.GroupSettings;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContactActions;
import com.norvanor.ui.ContactActions.ContactActionTask;
import com.norvanor.ui.ContactActions.ContactItem;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ItemSpacingDecoration;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.views.GroupEventCardView;
import com.norvanor.ui.views.GroupListCardView;
import com.norvanor.ui.views.GroupParticipantCardView;
import com.norvanor.ui.views.GroupTopicCardView;
import com.norvanor.util.Passphrases;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewGroupProfileActivity extends BaliGroupActivity
        implements GroupParticipantCardView.OnParticipantClickListener {

    /**
     * Comes from the launching intent's "groupUri" extra, and onCreate throws when it is null or
     * empty. groupLoader, the picture query and the cards key on this value; the member count and
     * the screens this activity opens use the inherited groupUri instead.
     */
    private String intentGroupUri;
    /**
     * Created in onCreate, started in onResume, stopped in onPause, and set to null in onDestroy
     * after being stopped if it is still running.
     */
    private GroupCardsRefresher refreshTask;
    private InlineImageTextView displayNameView;
    private InlineImageTextView descriptionView;
    /**
     * Member cap, which stays 0 until the first refresh with a loaded group; until then the
     * barcode check in onOptionsItemSelected refuses every scan, because no count is below 0.
     */
    private int maxMembers;
    /**
     * Cloud protection as of the last refresh; onPrepareOptionsMenu shows the passphrase item only
     * while this is true.
     */
    private boolean passphraseEnabled;
    private View displayNameEditIcon;
    private View scrollView;

    /**
     * Copies the loaded group settings into the avatar, name and description views, the edit icon,
     * the toolbar and the menu flags; evaluate changes nothing while groupLoader holds no
     * settings.
     */
    private final class GroupCardsRefresher extends ObservableMonitor {
        private GroupCardsRefresher() {
            super((byte) 0);
        }

        @Override
        public final void evaluate() throws ObservableException {
            if (ViewGroupProfileActivity.this.groupLoader.get() != null) {
                boolean needInviteRefresh;
                GroupSettings groupSettings = ViewGroupProfileActivity.this.groupLoader.get();
                // The menu is invalidated on every evaluate with a loaded group, before the invite
                // and passphrase checks below, which can invalidate it again.
                ViewGroupProfileActivity.this.invalidateOptionsMenu();
                ViewGroupProfileActivity.this.avatarView.setContent(groupSettings);
                // Starts empty and serves as the fallback for both the name and the description
                // when the loader or its value is missing.
                String description = "";
                InlineImageTextView inlineImageTextView = ViewGroupProfileActivity.this.displayNameView;
                String name;
                if (ViewGroupProfileActivity.this.groupLoader == null || ViewGroupProfileActivity.this.groupLoader.get() == null) {
                    name = description;
                } else {
                    name = ViewGroupProfileActivity.this.groupLoader.get().name;
                }
                inlineImageTextView.setText(name);
                inlineImageTextView = ViewGroupProfileActivity.this.descriptionView;
                if (!(ViewGroupProfileActivity.this.groupLoader == null || ViewGroupProfileActivity.this.groupLoader.get() == null)) {
                    description = ViewGroupProfileActivity.this.groupLoader.get().description;
                }
                inlineImageTextView.setText(description);
                // Only admins get the pencil icon. Others get INVISIBLE rather than GONE, so
                // the icon still takes its space in the layout.
                boolean isAdmin = groupSettings.isAdmin;
                // The icon is optional in the layout; when it is present, admins also get a
                // listener that opens the name editor.
                if (ViewGroupProfileActivity.this.displayNameEditIcon != null) {
                    if (isAdmin) {
                        ViewGroupProfileActivity.this.displayNameEditIcon.setVisibility(View.VISIBLE);
                        ViewGroupProfileActivity.this.displayNameEditIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                ViewGroupProfileActivity.this.openEditName();
                            }
                        });
                    } else {
                        ViewGroupProfileActivity.this.displayNameEditIcon.setVisibility(View.INVISIBLE);
                    }
                }
                boolean inviteChanged = false;
                // Admins may always invite and others only when allowNonAdminToInvite is set; a
                // change to inviteEnabled marks the menu for rebuilding. Example: a non-admin
                // whose permission was just granted flips inviteEnabled from false to true.
                if (groupSettings.isAdmin || groupSettings.allowNonAdminToInvite) {
                    needInviteRefresh = true;
                } else {
                    needInviteRefresh = false;
                }
                if (ViewGroupProfileActivity.this.inviteEnabled != needInviteRefresh) {
                    ViewGroupProfileActivity.this.inviteEnabled = needInviteRefresh;
                    inviteChanged = true;
                }
                needInviteRefresh = ViewGroupProfileActivity.this.inviteEnabled;
                if (groupSettings.visibility != TriState.YES) {
                    needInviteRefresh = false;
                } else if (needInviteRefresh == (groupSettings.isAdmin || groupSettings.allowNonAdminToInvite)) {
                    needInviteRefresh = false;
                } else {
                    needInviteRefresh = true;
                }
                if (needInviteRefresh) {
                    ViewGroupProfileActivity.this.invalidateOptionsMenu();
                }
                // The cap is re-read on every evaluate, so the barcode action and onActivityResult
                // compare against the latest value.
                ViewGroupProfileActivity.this.maxMembers = ((Integer) Alaskaki.getUiModels().getMaxMembersLimit().get()).intValue();
                boolean isLocked = Passphrases.isCloudProtectedUser(ViewGroupProfileActivity.this.groupLoader.get());
                // A change in cloud protection resets the passphrase icon on the name view and
                // forces a menu rebuild, because the passphrase item's visibility follows this
                // flag.
                if (isLocked != ViewGroupProfileActivity.this.passphraseEnabled) {
                    Passphrases.setPassphraseIcon(ViewGroupProfileActivity.this, ViewGroupProfileActivity.this.displayNameView);
                    ViewGroupProfileActivity.this.passphraseEnabled = isLocked;
                    inviteChanged = true;
                }
                if (inviteChanged) {
                    ViewGroupProfileActivity.this.invalidateOptionsMenu();
                }
                // The toolbar carries the name only while its title is non-empty, which
                // scrollListener arranges once the description scrolls away; this keeps that title
                // current without showing it while the header is on screen.
                if (ViewGroupProfileActivity.this.getSupportActionBar() != null && !TextUtils.isEmpty(ViewGroupProfileActivity.this.toolbarView.getTitle())) {
                    ViewGroupProfileActivity.this.toolbarView.setTitle(groupSettings.name);
                    ViewGroupProfileActivity.this.toolbarView.setSubtitle(groupSettings.description);
                }
                // With no description the subtitle is GONE and takes no space; otherwise
                // VISIBLE.
                if (TextUtils.isEmpty(groupSettings.description)) {
                    ViewGroupProfileActivity.this.toolbarView.subtitleView.setVisibility(View.GONE);
                } else {
                    ViewGroupProfileActivity.this.toolbarView.subtitleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ImageFetcher imageFetcher;
    private AvatarView avatarView;
    /**
     * Package-private so CommentsOpener and the picture holders can read it through the adapter;
     * it computes the settings for intentGroupUri, holds null until they are available, and is set
     * to null in onDestroy.
     */
    ComputedValue<GroupSettings> groupLoader;
    private InlineImageTextViewToolbar toolbarView;
    /**
     * Kept so onCreateOptionsMenu can remove the previous listener before adding a new one;
     * otherwise each menu creation would leave one more listener on the toolbar.
     */
    private ViewTreeObserver.OnGlobalLayoutListener barcodeLayoutListener;
    private GroupPicturesAdapter picturesAdapter;
    /**
     * Side of each picture in pixels, set once in onCreate from the screen width;
     * GroupPictureViewHolder uses it for its layout params.
     */
    int pictureSize;
    // Group pictures, newest first.
    private DerivedList<GroupPictureEntity> picturesList = new DerivedList<GroupPictureEntity>() {
        @Override
        protected final List<GroupPictureEntity> compute() throws ObservableException {
            Alaskaki.getAppModel();
            ObservableList<GroupPictureEntity> ors = Alaskaki.getUiModels().queryGroupPictures(ViewGroupProfileActivity.this.intentGroupUri);
            List<GroupPictureEntity> list;
            if (ors.isLoaded()) {
                return new ArrayList();
            }
            list = (List) ors.get();
            // A null or empty query result both become a fresh empty list, so compute never
            // returns null.
            if (list == null || list.isEmpty()) {
                return new ArrayList();
            }
            // The comparator subtracts in reverse: compare(p1 at 200, p2 at 100) gives signum(100
            // - 200) = -1, which puts the newer p1 first.
            Collections.sort(list, new Comparator<GroupPictureEntity>() {
                @Override
                public final int compare(GroupPictureEntity p1, GroupPictureEntity p2) {
                    return UiUtils.signum(p2.timestamp - p1.timestamp);
                }
            });
            return list;
        }
    };
    private boolean inviteEnabled = true;
    /**
     * Keeps the picture strip's visibility and the count label in step with picturesList, then
     * notifies the adapter so bound rows are redrawn; both views are optional in the layout and
     * are skipped when absent.
     */
    private final ObservableMonitor cardsPictureRefresher = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            View picturesList = ViewGroupProfileActivity.this.findViewById(R.id.group_pictures_recylerview);
            TextView pictureCount = (TextView) ViewGroupProfileActivity.this.findViewById(R.id.mpc_picture_cardview_number_textfield);
            if (picturesList != null) {
                // The strip is GONE when there are no pictures and VISIBLE otherwise.
                picturesList.setVisibility(ViewGroupProfileActivity.this.picturesList.getItems().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (pictureCount != null) {
                pictureCount.setText(String.valueOf(ViewGroupProfileActivity.this.picturesList.size()));
            }
            ViewGroupProfileActivity.this.picturesAdapter.notifyDataSetChanged();
        }
    };
    // Shows the group name in the toolbar once the description has scrolled out of view.
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public final void onScrollChanged() {
            android.support.v7.app.ActionBar ab = ViewGroupProfileActivity.this.getSupportActionBar();
            if (ViewGroupProfileActivity.this.scrollView != null && ViewGroupProfileActivity.this.descriptionView != null && ab != null) {
                Rect rect = new Rect();
                ViewGroupProfileActivity.this.scrollView.getHitRect(rect);
                // An empty toolbar title marks the state where the description is on screen, so
                // each branch fires only on a transition. When the description returns, the
                // toolbar is cleared; when it leaves, the name and description move into the
                // toolbar. Either way the menu is rebuilt so the invite item can change between
                // action and overflow.
                boolean subtitleHidden = TextUtils.isEmpty(ViewGroupProfileActivity.this.toolbarView.getTitle());
                if (ViewGroupProfileActivity.this.descriptionView.getLocalVisibleRect(rect) && !subtitleHidden) {
                    ViewGroupProfileActivity.this.toolbarView.setTitle("");
                    ViewGroupProfileActivity.this.toolbarView.setSubtitle("");
                    ViewGroupProfileActivity.this.invalidateOptionsMenu();
                } else if (!ViewGroupProfileActivity.this.descriptionView.getLocalVisibleRect(rect) && subtitleHidden) {
                    ViewGroupProfileActivity.this.toolbarView.setTitle(ViewGroupProfileActivity.this.groupLoader.get().name);
                    ViewGroupProfileActivity.this.toolbarView.setSubtitle(ViewGroupProfileActivity.this.groupLoader.get().description);
                    ViewGroupProfileActivity.this.invalidateOptionsMenu();
                }
            }
        }
    };
    /**
     * Number of members for groupUri, or 0 when that uri is empty; the barcode and invite actions
     * and onActivityResult compare it with maxMembers. It is disposed in onDestroy.
     */
    private ComputedValue<Integer> memberCountLoader = new ComputedValue<Integer>() {
        @Override
        protected final Integer compute() throws ObservableException {
            if (TextUtils.isEmpty(ViewGroupProfileActivity.this.groupUri)) {
                return Integer.valueOf(0);
            }
            return Integer.valueOf(((List) Alaskaki.getUiModels().queryGroupMembers(ViewGroupProfileActivity.this.groupUri).get()).size());
        }
    };
    private ContactActionTask contactActionTask;

    /**
     * Feeds picturesList to the horizontal RecyclerView, with one view type and a
     * GroupPictureViewHolder per row. getProfileActivity exposes the outer activity so holders and
     * CommentsOpener can reach pictureSize, groupLoader and groupUri.
     */
    final class GroupPicturesAdapter extends SelectableRecyclerAdapter {
        public GroupPicturesAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        ViewGroupProfileActivity getProfileActivity() {
            return ViewGroupProfileActivity.this;
        }

        @Override
        public final Object getItem(int position) {
            return getGroupPicture(position);
        }

        private GroupPictureEntity getGroupPicture(int position) {
            if (ViewGroupProfileActivity.this.picturesList != null) {
                return (GroupPictureEntity) ViewGroupProfileActivity.this.picturesList.getItems().get(position);
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            GroupPictureEntity picture = getGroupPicture(position);
            // Ids come from the entity's hashCode, so they are only as stable as that hashCode; 0
            // is used when no picture is available.
            return picture != null ? (long) picture.hashCode() : 0;
        }

        @Override
        public final int getItemCount() {
            // Reports 0 once onDestroy has set picturesList to null.
            return ViewGroupProfileActivity.this.picturesList != null ? ViewGroupProfileActivity.this.picturesList.getItems().size() : 0;
        }

        @Override
        public final ItemBinder<GroupPictureEntity> createItemHolder(ViewGroup parent, int viewType) {
            return new GroupPictureViewHolder(this);
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }
    }

    @Override
    public final void onMemberClicked(ContactItem item) {
        // A task still running for an earlier member is stopped first, so only one contact action
        // is active at a time.
        if (this.contactActionTask != null && this.contactActionTask.running) {
            this.contactActionTask.stop();
            this.contactActionTask = null;
        }
        this.contactActionTask = new ContactActionTask(this, item);
        this.contactActionTask.start();
    }

    @Override
    public final void onViewAllClicked() {
        // Ignored without a group uri. REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one.
        if (!TextUtils.isEmpty(this.groupUri)) {
            Intent intent = new Intent(this, GroupParticipantDetailsActivity.class);
            intent.putExtra("groupUri", this.groupUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Opens the name editor in group mode; it is reached from the pencil icon, which the refresher
     * wires only for admins, and from the edit menu item.
     */
    private void openEditName() {
        Logger.logGesture("mEditDisplayNameArea Clicked", ViewProfileActivity.class);
        Intent intent = new Intent(this, EditProfileNameActivity.class);
        intent.putExtra("group_uri", this.groupUri);
        intent.putExtra("group_edit_type", EditProfileNameActivity.EditType.GROUP.toString());
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        getActivityComponent().inject(this);
        // The screen width in pixels feeds pictureSize below; "window" is the WINDOW_SERVICE name.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        this.toolbarView = (InlineImageTextViewToolbar) findViewById(R.id.toolbar_inline_image_textview);
        setupToolbarWithTitle(this.toolbarView, "");
        this.scrollView = findViewById(R.id.scrollView);
        Logger.logGesture("onCreateView", MpcDetailsActivity.class);
        this.intentGroupUri = getIntent().getStringExtra("groupUri");
        // Fails fast, because the loaders and cards below all key on this uri.
        if (this.intentGroupUri == null || this.intentGroupUri.isEmpty()) {
            throw new IllegalStateException("ViewGroupProfileActivity invoked without MPC uri");
        }
        ImageCache.Config mCacheParams = new ImageCache.Config();
        UrlFetcher dataFetcher = new UrlFetcher(this, this, true, 604800, UrlFetcher.Priority.MEDIUM);
        mCacheParams.setMemCacheSizePercent(0.1f);
        // The participant card below uses this fetcher; onDestroy clears this activity from it and
        // drops it.
        this.imageFetcher = new ImageFetcher(this, 200);
        this.imageFetcher.memoryCacheEnabled = false;
        this.imageFetcher.fadeIn = false;
        this.imageFetcher.setCacheParams(mCacheParams);
        this.imageFetcher.setDataFetcher(dataFetcher);
        this.groupLoader = new ComputedValue<GroupSettings>() {
            @Override
            protected final GroupSettings compute() throws ObservableException {
                return Alaskaki.getUiModels().getGroup(ViewGroupProfileActivity.this.intentGroupUri);
            }
        };
        // Fits four pictures across the screen: the width minus four card margins, divided by 4.
        // With a 1080 px screen and a 12 px margin, this gives (1080 - 48) / 4 = 258 px.
        this.pictureSize = (int) (pt.x - Alaskaki.getInstance().getResources().getDimension(R.dimen.profile_card_view_margin) * 4.0f) / 4;
        GroupParticipantCardView participantCardView = (GroupParticipantCardView) findViewById(R.id.participant_card_view);
        if (participantCardView != null) {
            participantCardView.setListener(this);
            participantCardView.setGroupUri(this.intentGroupUri);
            participantCardView.setImageFetcher(this.imageFetcher);
        }
        View picturesTitle = findViewById(R.id.group_pictures_card_title);
        if (picturesTitle != null) {
            picturesTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(ViewGroupProfileActivity.this, GroupPictureActivity.class);
                    intent.putExtra("groupUri", ViewGroupProfileActivity.this.groupUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ViewGroupProfileActivity.this.startActivity(intent);
                }
            });
        }
        RecyclerView picturesList = (RecyclerView) findViewById(R.id.group_pictures_recylerview);
        // Not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        if (picturesList != null) {
            picturesList.setLayoutManager(layoutManager);
            picturesList.setItemAnimator(null);
            // Spacing is a quarter of a picture's side, and the strip is that much taller than one
            // picture: 258 px pictures give 64 px spacing and a 322 px strip.
            picturesList.addItemDecoration(new ItemSpacingDecoration(this.pictureSize / 4));
            ViewGroup.LayoutParams recyclerParams = picturesList.getLayoutParams();
            recyclerParams.height = this.pictureSize + (this.pictureSize / 4);
            picturesList.setLayoutParams(recyclerParams);
            // picturesAdapter exists only when the layout has the recycler view.
            this.picturesAdapter = new GroupPicturesAdapter(this, picturesList);
            picturesList.setAdapter(this.picturesAdapter);
        }
        // Created here but started only in onResume, after the views it writes to have been looked
        // up below.
        this.refreshTask = new GroupCardsRefresher();
        GroupEventCardView groupPictureCard = (GroupEventCardView) findViewById(R.id.group_profile_events_card_view);
        if (groupPictureCard != null) {
            groupPictureCard.setGroupUri(this.intentGroupUri);
        }
        GroupListCardView listCard = (GroupListCardView) findViewById(R.id.group_list_card_view);
        if (listCard != null) {
            listCard.setGroupUri(this.intentGroupUri);
        }
        GroupTopicCardView topicCard = (GroupTopicCardView) findViewById(R.id.group_topics_card_view);
        if (topicCard != null) {
            topicCard.setGroupUri(this.intentGroupUri);
        }
        this.avatarView = (AvatarView) findViewById(R.id.group_profile_header_avatar);
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("mGroupIcon Clicked", ViewGroupProfileActivity.class);
                // onActivityResult selects its action by resultCode (200, 300, 500) rather than by
                // this request code.
                ViewGroupProfileActivity.this.startActivityForResult(new Intent(ViewGroupProfileActivity.this, GroupsIconActivity.class), 1);
            }
        });
        this.displayNameView = (InlineImageTextView) findViewById(R.id.profile_display_name);
        this.descriptionView = (InlineImageTextView) findViewById(R.id.profile_display_description);
        // The hint is parsed as HTML, so the string resource may carry markup.
        this.descriptionView.setHint(Html.fromHtml(getResources().getString(R.string.groups_no_description_message)));
        this.displayNameEditIcon = findViewById(R.id.profile_display_name_edit_icon);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The scroll listener and both monitors are attached here and removed in onPause, so they
        // stay inactive while the screen is paused.
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        this.cardsPictureRefresher.start();
        this.refreshTask.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.refreshTask.stop();
        this.cardsPictureRefresher.stop();
    }

    @Override
    public final void onDestroy() {
        // Stops whatever is still running, disposes the member count, detaches the scroll
        // listener, and drops the fetcher, listener, picture list and group loader.
        super.onDestroy();
        if (this.imageFetcher != null) {
            this.imageFetcher.clearActivity(this);
            this.imageFetcher = null;
        }
        if (this.refreshTask.running) {
            this.refreshTask.stop();
        }
        this.refreshTask = null;
        if (this.cardsPictureRefresher.running) {
            this.cardsPictureRefresher.stop();
        }
        if (this.memberCountLoader != null) {
            this.memberCountLoader.dispose();
        }
        this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.scrollListener = null;
        // From here on, the adapter reports no items and getItem returns null.
        this.picturesList = null;
        this.groupLoader = null;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        setItemVisible(menu.findItem(R.id.group_profile_menu_passphrase), this.passphraseEnabled);
        // The flag is true while the toolbar title is empty, that is, while the description is on
        // screen. Invite then shows as an action with ic_invite if there is room, and edit is
        // hidden. Once the name sits in the toolbar, invite moves to the overflow with
        // ic_drawer_invite.
        boolean showInviteGroupMenuAsAction = getSupportActionBar() != null && TextUtils.isEmpty(this.toolbarView.getTitle());
        MenuItem inviteGroup = menu.findItem(R.id.group_profile_menu_invite);
        if (this.inviteEnabled) {
            setItemVisible(inviteGroup, true);
            setItemIcon(inviteGroup, showInviteGroupMenuAsAction ? R.drawable.ic_invite : R.drawable.ic_drawer_invite);
            if (inviteGroup != null) {
                inviteGroup.setShowAsActionFlags(showInviteGroupMenuAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } else {
            setItemVisible(inviteGroup, false);
        }
        // Edit shows only to admins of a loaded group, and only while invite is in the overflow.
        setItemVisible(menu.findItem(R.id.group_profile_menu_edit), this.groupLoader.get() != null && this.groupLoader.get().isAdmin && !showInviteGroupMenuAsAction);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.profile_group_menu, menu);
        if (this.barcodeLayoutListener != null) {
            this.toolbarView.getViewTreeObserver().removeGlobalOnLayoutListener(this.barcodeLayoutListener);
        }
        // On every toolbar layout, the QR icon is chosen by whether a view with the barcode item's
        // id is present and visible: ic_qr_code when it is, ic_light_qrcode otherwise.
        this.barcodeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                MenuItem menuItem = menu.findItem(R.id.group_profile_menu_barcode);
                View overflow = ViewGroupProfileActivity.this.findViewById(R.id.group_profile_menu_barcode);
                if (overflow == null || overflow.getVisibility() != View.VISIBLE) {
                    setItemIcon(menuItem, R.drawable.ic_light_qrcode);
                } else {
                    setItemIcon(menuItem, R.drawable.ic_qr_code);
                }
            }
        };
        this.toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(this.barcodeLayoutListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_profile_menu_barcode:
                Logger.logGesture("Group Profile Barcode Clicked", ViewGroupProfileActivity.class);
                // With 4 members and a cap of 5, the scan starts with request code 10022, which
                // onActivityResult matches; with 5 and 5, a toast refuses it.
                if (this.memberCountLoader.get().intValue() < this.maxMembers) {
                    InviteHelper.startBarcodeScan(this, 10022, this.groupUri);
                    break;
                }
                UiUtils.showToast(this, getString(R.string.group_max_members));
                break;
            case R.id.group_profile_menu_setting:
                Logger.logGesture("Group Profile Setting Clicked", ViewGroupProfileActivity.class);
                GroupUtils.openGroupSettings(this, this.groupUri);
                break;
            case R.id.group_profile_menu_passphrase:
                Logger.logGesture("Group Profile Passphrase Clicked", ViewGroupProfileActivity.class);
                Intent intent = new Intent(this, GroupPassphraseActivity.class);
                intent.putExtra("groupUri", this.groupUri);
                startActivity(intent);
                break;
            case R.id.group_profile_menu_invite:
                ContactActions.showInviteMenu(this, this.groupLoader.get(), this.memberCountLoader.get().intValue());
                break;
            case R.id.group_profile_menu_edit:
                openEditName();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String location = "";
        int resourceValue = 0;
        if (data != null) {
            // The scan is marked as a group invite only while the group is below
            // the cap and this user may invite. This path returns early and sends no icon request.
            if (resultCode == Activity.RESULT_OK && requestCode == 10022) {
                Alaskaki.getAppModel();
                GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(this.groupUri);
                if (this.memberCountLoader.get().intValue() < this.maxMembers && (groupSettings.isAdmin || groupSettings.allowNonAdminToInvite)) {
                    data.putExtra("group_invite", true);
                    data.putExtra("group_uri", this.groupUri);
                    data.putExtra("group_name", groupSettings.name);
                }
                // The scan result is passed to the invite helper whether or not the group extras
                // were added above.
                InviteHelper.getInstance(getApplicationContext()).handleBarcodeResult(data, this);
                return;
            } else if (resultCode == 200) {
                int iconResourceId = data.getIntExtra("group_icon_resource_id", 0);
                this.avatarView.setContent(iconResourceId);
                resourceValue = data.getIntExtra("group_icon_position", 0);
            } else if (resultCode == 300) {
                String customIcon = data.getStringExtra("picture_location");
                if (customIcon != null) {
                    Log.i("GroupsIconActivity", "Data is =>" + customIcon);
                    if (!TextUtils.isEmpty(customIcon)) {
                        this.avatarView.setContent(ImageUtil.createDrawableFromFile(customIcon));
                        location = customIcon;
                    }
                }
            }
        }
        // Runs for every result except the barcode path. For example, result 200 with position 3
        // sends one object with "uri" set to groupUri and "icon" set to "3". Results 300 and 500
        // send a custom-icon change with location, which only result 300 fills. Any other code
        // sends nothing.
        try {
            JSONObject iconChange = new JSONObject();
            List<JSONObject> list = new LinkedList<>();
            if (resultCode == 200) {
                list.add(iconChange.put("uri", this.groupUri).put("icon", String.valueOf(resourceValue)));
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(DefaultGroupListener.requestListChange(list, "group"));
            } else if (resultCode == 300 || resultCode == 500) {
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupCustomIconChange(location, this.groupUri));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
