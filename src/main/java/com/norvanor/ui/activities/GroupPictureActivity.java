/*
 * Shows the pictures of one group in a grid with sticky section headers: first an optional
 * "recent" row holding the pictures with the latest activity, then all pictures ordered newest
 * first. A derived list builds those sections from the group's picture query, and the adapter
 * turns each item into a cell showing the image plus either a comment count or a like icon.
 * Tapping a cell opens the comments screen for that picture. A monitor switches between the grid
 * and an empty placeholder. onCreate builds the toolbar, image loader, adapter and grid, onResume
 * starts the monitor, toolbar refresher, adapter and timer, onPause stops them, and onDestroy
 * releases all of them.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar;
import com.norvanor.d.text.DerivedList;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.Section;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.SquaredObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class GroupPictureActivity extends BaliGroupActivity {
    SafeValidator messageManager;
    private StickyGridHeadersGridView pictureGrid;

    /**
     * Section keys of the grid; a value is both the header data given to bindHeader and part of
     * every item's key.
     */
    private enum PictureSection {
        RecentPictures,
        AllPictures
    }

    /**
     * One grid cell: a picture tagged with its section, so a picture shown in both sections
     * becomes two distinct items.
     */
    private static final class PictureItem {
        final GroupPictureEntity picture;
        final PictureSection section;

        public PictureItem(GroupPictureEntity picture, PictureSection section) {
            this.picture = picture;
            this.section = section;
        }

        /**
         * Computes (sectionHash + 31) * 31 + pictureHash, using 0 for a null part, so items that
         * equals treats as the same always hash alike.
         */
        public final int hashCode() {
            int pictureHash = 0;
            int result = (this.section == null ? 0 : this.section.hashCode()) + 31;
            if (this.picture != null) {
                pictureHash = this.picture.hashCode();
            }
            return (result * 31) + pictureHash;
        }

        public final boolean equals(Object obj) {
            boolean equal = true;
            if (this != obj) {
                if (obj == null) {
                    equal = false;
                } else if (getClass() != obj.getClass()) {
                    equal = false;
                } else {
                    PictureItem pictureItem = (PictureItem) obj;
                    // Enum constants are singletons, so an identity check is enough for the
                    // section; the pictures are then compared with equals, and two null pictures
                    // count as equal.
                    if (this.section != pictureItem.section) {
                        equal = false;
                    } else if (this.picture == null) {
                        if (pictureItem.picture != null) {
                            equal = false;
                        }
                    } else if (!this.picture.equals(pictureItem.picture)) {
                        equal = false;
                    }
                }
            }
            return equal;
        }
    }

    private final class PictureAdapter extends StickyHeaderGridAdapter {
        public PictureAdapter(Context context, Value<List<Section<PictureItem, PictureSection>>> source) {
            super(context, source, HandlerExecutor.createMainThreadExecutor());
        }

        /**
         * The key is the section name followed by the picture URI, so picture "p1" keys as
         * "RecentPicturesp1" in one section and "AllPicturesp1" in the other; the URI alone would
         * collide when a picture is in both sections.
         */
        public final Object getKey(Object data) {
            PictureItem pictureItem = (PictureItem) data;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(pictureItem.section.toString());
            stringBuilder.append(pictureItem.picture.uri);
            return stringBuilder.toString();
        }

        /**
         * Only the left label is used, and bindHeader fills it, so the right label is hidden here.
         */
        public final View createHeaderView() {
            ListHeaderView header = new ListHeaderView(GroupPictureActivity.this);
            header.setRightLabelViewVisibility(View.GONE);
            return header;
        }

        /**
         * The three child views are cached in a holder set as the view's tag; bindItem reads that
         * tag back, so every view it binds must come from this method.
         */
        public final View createItemView(ViewGroup parent, int position) {
            View view = GroupPictureActivity.this.getLayoutInflater().inflate(R.layout.list_group_picture, null);
            PictureViewHolder vh = new PictureViewHolder();
            vh.image = (SquaredObservingImageView) view.findViewById(R.id.group_pic);
            vh.likeIcon = (ImageView) view.findViewById(R.id.group_pic_liking);
            vh.commentCount = (TextView) view.findViewById(R.id.group_pic_comment_count);
            view.setTag(vh);
            return view;
        }

        public final void bindHeader(View view, Object data) throws ObservableException {
            // RecentPictures gets the recent label; any other value, including AllPictures, gets
            // the all-pictures label.
            PictureSection section = (PictureSection) data;
            ((ListHeaderView) view).setLeftLabel(section == PictureSection.RecentPictures ? GroupPictureActivity.this.getString(R.string.recent_pictures) : GroupPictureActivity.this.getString(R.string.all_pictures));
        }

        public final void bindItem(View view, Object data) throws ObservableException {
            PictureItem item = (PictureItem) data;
            GroupPictureEntity picture = item.picture;
            PictureViewHolder vh = (PictureViewHolder) view.getTag();
            int likeVisibility;
            // Recent cells show a comment count and no like icon. All-pictures cells hide the
            // count and show the like icon only for liked pictures.
            if (item.section == PictureSection.RecentPictures) {
                vh.commentCount.setVisibility(View.VISIBLE);
                Alaskaki.getAppModel();
                // The count is the size of the comments query result, read once when the cell is
                // bound.
                ObservableList commentsList = Alaskaki.getUiModels().queryGroupPictureComments(picture.uri);
                vh.commentCount.setText(String.valueOf(((List) commentsList.get()).size()));
                vh.likeIcon.setVisibility(View.GONE);
            } else {
                vh.commentCount.setVisibility(View.GONE);
                if (picture.liked) {
                    likeVisibility = View.VISIBLE;
                } else {
                    likeVisibility = View.GONE;
                }
                vh.likeIcon.setVisibility(likeVisibility);
            }
            // imageLoader is null before onCreate sets it and after onDestroy clears it; binding
            // in those windows skips the image load.
            if (GroupPictureActivity.this.imageLoader != null) {
                GroupPictureActivity.this.imageLoader.loadImage(picture.picturePath, vh.image);
            }
        }

        public final class PictureViewHolder {
            SquaredObservingImageView image;
            TextView commentCount;
            ImageView likeIcon;
        }
    }

    private int columnCount = 0;
    private GroupsMainToolbar toolbar;
    private ToolbarStyler toolbarController = null;
    private LinearLayout emptyView;
    /**
     * Runs between start in onResume and stop in onPause. When the group's visibility is YES, it
     * shows the grid if the picture query has at least one entry and the empty view otherwise; for
     * any other visibility both views keep their current state.
     */
    private final ObservableMonitor emptyStateUpdater = new ObservableMonitor((byte) 0) {
        public final void evaluate() {
            Alaskaki.getAppModel();
            if (Alaskaki.getUiModels().getGroup(GroupPictureActivity.this.groupUri).visibility == TriState.YES) {
                Alaskaki.getAppModel();
                if (((List) Alaskaki.getUiModels().queryGroupPictures(GroupPictureActivity.this.groupUri).get()).size() > 0) {
                    GroupPictureActivity.this.emptyView.setVisibility(View.GONE);
                    GroupPictureActivity.this.pictureGrid.setVisibility(View.VISIBLE);
                    return;
                }
                GroupPictureActivity.this.emptyView.setVisibility(View.VISIBLE);
                GroupPictureActivity.this.pictureGrid.setVisibility(View.GONE);
            }
        }
    };
    private ImageFetcher imageLoader;
    private PictureAdapter pictureAdapter;
    /**
     * Source of the adapter's rows: a list of sections rebuilt from the group's picture query,
     * with the recent section, when present, placed before the all-pictures section.
     */
    private DerivedList<Section<PictureItem, PictureSection>> pictureSource = new DerivedList<Section<PictureItem, PictureSection>>() {
        protected final List<Section<PictureItem, PictureSection>> compute() {
            Alaskaki.getAppModel();
            ObservableList picturesList = Alaskaki.getUiModels().queryGroupPictures(GroupPictureActivity.this.groupUri);
            List<Section<PictureItem, PictureSection>> section_items = new ArrayList();
            if (!picturesList.isLoaded()) {
                // columnCount stays 0 until onCreate reads it from resources, and while it is 0 no
                // recent section is built.
                if (GroupPictureActivity.this.columnCount > 0) {
                    // Keeps the newest pictures with activity, at most one grid row of them
                    TreeSet<GroupPictureEntity> recent_pictures = new TreeSet(new Comparator<GroupPictureEntity>() {
                        // Orders by lastActivityTime, newest first, so last() is always the oldest
                        // picture kept.
                        public final int compare(GroupPictureEntity groupPictureEntity, GroupPictureEntity other) {
                            return UiUtils.signum(other.lastActivityTime - groupPictureEntity.lastActivityTime);
                        }
                    });
                    // Single pass that keeps at most columnCount pictures, with oldest_recent
                    // tracking the set's last element so a full set admits only newer pictures.
                    // Example with columnCount 3 and times 5, 9, 2, 7: the set grows to {9, 5, 2},
                    // then 7 beats 2, the set briefly holds four and drops 2, ending as {9, 7, 5}.
                    // Pictures whose time is 0 or less never enter, and since the set compares
                    // only times, a picture whose time equals one already kept is not added.
                    GroupPictureEntity oldest_recent = null;
                    for (GroupPictureEntity picture : (List<GroupPictureEntity>) picturesList.get()) {
                        if (picture.lastActivityTime > 0 && (recent_pictures.size() < GroupPictureActivity.this.columnCount || (oldest_recent != null && picture.lastActivityTime > oldest_recent.lastActivityTime))) {
                            recent_pictures.add(picture);
                            if (recent_pictures.size() > GroupPictureActivity.this.columnCount) {
                                recent_pictures.remove(recent_pictures.last());
                            }
                            oldest_recent = (GroupPictureEntity) recent_pictures.last();
                        }
                    }
                    ArrayList<PictureItem> recent_items = new ArrayList();
                    Iterator it = recent_pictures.iterator();
                    while (it.hasNext()) {
                        recent_items.add(new PictureItem((GroupPictureEntity) it.next(), PictureSection.RecentPictures));
                    }
                    // When no picture qualifies, no recent section and so no recent header is
                    // added.
                    if (!recent_items.isEmpty()) {
                        section_items.add(new Section(recent_items, PictureSection.RecentPictures));
                    }
                }
                // Sorting a separate copy leaves the list returned by the query in its original
                // order.
                List<GroupPictureEntity> sortedPictures = new ArrayList();
                sortedPictures.addAll((Collection) picturesList.get());
                // Orders by timestamp, newest first.
                Collections.sort(sortedPictures, new Comparator<GroupPictureEntity>() {
                    public final int compare(GroupPictureEntity groupPictureEntity, GroupPictureEntity other) {
                        return UiUtils.signum(other.timestamp - groupPictureEntity.timestamp);
                    }
                });
                List<PictureItem> items = new ArrayList();
                for (GroupPictureEntity picture : sortedPictures) {
                    items.add(new PictureItem(picture, PictureSection.AllPictures));
                }
                // The all-pictures section is added even when it has no items.
                section_items.add(new Section(items, PictureSection.AllPictures));
            }
            return section_items;
        }
    };

    public GroupPictureActivity() {
        super(MainActivity.class);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_picture_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including those it does not handle, so the base class is never
     * called here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_picture_menu_setting:
                Logger.logGesture("Group Picture Setting Clicked", GroupPictureActivity.class);
                GroupUtils.openGroupSettings(this, this.groupUri);
                break;
            default:
                break;
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_group_picture);
        this.toolbar = (GroupsMainToolbar) findViewById(R.id.main_toolbar);
        this.toolbarController = new ToolbarStyler(this, this.toolbar);
        this.toolbarController.applyGroupsToolbarStyle(this.toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        this.toolbar.setGroupUri(this.groupUri);
        this.emptyView = (LinearLayout) findViewById(R.id.groupPicEmpty);
        // The recent section holds at most this many pictures; compute reads the value through
        // columnCount.
        this.columnCount = getResources().getInteger(R.integer.group_picture_grid_columns_count);
        // Images are decoded at the square avatar size, with no fade-in and no placeholder bitmap,
        // and with the memory cache share set to 0.1.
        ImageCache.Config config = new ImageCache.Config();
        config.setMemCacheSizePercent(0.1f);
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        this.imageLoader = new ImageFetcher(this, avatarSize, avatarSize);
        this.imageLoader.fadeIn = false;
        this.imageLoader.loadingBitmap = null;
        this.imageLoader.setCacheParams(config);
        this.pictureAdapter = new PictureAdapter(this, this.pictureSource);
        // Changed grid cells fade in over 200 ms.
        this.pictureAdapter.gridAdapter.animationDuration = 200L;
        this.pictureAdapter.setNumColumns(3);
        this.pictureAdapter.disable();
        this.pictureAdapter.enable();
        this.pictureAdapter.setListener(new ParticipantListAdapter.Listener() {
            public final View createView(ViewGroup parent) {
                return GroupPictureActivity.this.getLayoutInflater().inflate(R.layout.list_group_pic_default, null);
            }
        });
        this.pictureGrid = (StickyGridHeadersGridView) findViewById(R.id.pictures_grid);
        // Adapter and click handling are attached only when the layout contains the grid.
        if (this.pictureGrid != null) {
            this.pictureGrid.setAdapter(this.pictureAdapter);
            this.pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    PictureItem itemName = (PictureItem) adapterView.getItemAtPosition(position);
                    // Positions without an item or without a picture are ignored. The comments
                    // screen receives the group URI and the picture URI under the "groupUri" and
                    // "pictureUri" extras.
                    if (itemName != null && itemName.picture != null) {
                        String pictureId = itemName.picture.uri;
                        Intent intent = new Intent(GroupPictureActivity.this, GroupPictureCommentsActivity.class);
                        intent.putExtra("groupUri", GroupPictureActivity.this.groupUri);
                        intent.putExtra("pictureUri", pictureId);
                        GroupPictureActivity.this.startActivity(intent);
                    }
                }
            });
        }
        Alaskaki.getAppModel();
        // Sent once per creation, built from this group's URI with the Pictures type.
        Alaskaki.getUiModels().sendRequest(com.norvanor.group.GroupStore.DefaultGroupListener.groupClearSplatGroup(this.groupUri, com.norvanor.group.GroupService.Requests.GroupClearSplatGroup.ClearSplatType.Pictures));
    }

    public void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInGroupPhoto);
        // The key combines the group URI with "groupPictureList"; onPause passes null in its
        // place.
        Alaskaki.getNotificationManager().dispatchRead(GroupUtils.getGroupIgnoreNotificationKey(this.groupUri, "groupPictureList"));
        this.emptyStateUpdater.start();
        this.toolbar.groupRefresher.start();
        this.pictureAdapter.resume();
    }

    public void onPause() {
        // Stops the monitor, toolbar refresher and adapter that onResume started, and ends the
        // timer before the base onPause runs.
        this.emptyStateUpdater.stop();
        this.toolbar.groupRefresher.stop();
        this.pictureAdapter.pause();
        Alaskaki.getNotificationManager().dispatchRead(null);
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInGroupPhoto);
        super.onPause();
    }

    public void onDestroy() {
        // Releases in order the source, toolbar, adapter, grid, empty view and image loader. The
        // grid and empty view are used without null checks, so onCreate must have found both in
        // the layout.
        super.onDestroy();
        // The source is invalidated before its reference is dropped, so the adapter stops
        // receiving rows from it.
        this.pictureSource.invalidate();
        this.pictureSource = null;
        if (this.toolbar != null) {
            this.toolbar.releaseViews();
            this.toolbar = null;
        }
        this.pictureAdapter.setListener(null);
        this.pictureAdapter.resume();
        this.pictureAdapter.release();
        this.pictureAdapter = null;
        this.pictureGrid.releaseAdapter();
        this.pictureGrid.removeAllViewsInLayout();
        this.pictureGrid = null;
        this.emptyView.removeAllViews();
        // The loader is detached from this activity before the reference is cleared, which is the
        // null state bindItem checks for.
        this.imageLoader.clearActivity(this);
        this.imageLoader = null;
    }
}
