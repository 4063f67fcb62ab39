/*
 * Shows a group's lists as a card. A derived list builds one summary row per list (name, item
 * count, comment count), keeps at most defaultColumns rows and sorts them by each list's earliest
 * item timestamp. A monitor task then turns that result into card rows. The task starts on attach
 * when a group URI is set; on detach it is stopped and the derived list is invalidated. Each row
 * is inflated by a runnable posted to the container, so rows are added in post order and each
 * divider check sees the rows already added. Tapping a row opens that list's items, and view more
 * opens the group's full set of lists.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.ui.activities.GroupListItemsActivity;
import com.norvanor.ui.activities.GroupListsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GroupListCardView extends GroupCardView {
    /**
     * Besides returning the rows, compute writes listCount as a side effect, and updateTask reads
     * it. The title can therefore count all lists while this result holds at most defaultColumns
     * entries.
     */
    final DerivedList<GroupListItem> listLoader = new DerivedList<GroupListItem>() {
        @Override
        protected List<GroupListItem> compute() throws ObservableException {
            List<GroupListItem> lists = new ArrayList();
            ObservableList usrLists = Alaskaki.getUiModels().queryGroupLists(getGroupUri());
            if (usrLists.isLoaded()) {
                return lists;
            }
            // listCount counts every list of the group, including lists skipped below, so it can
            // exceed the number of rows built.
            listCount = ((List) usrLists.get()).size();
            for (GroupListEntity list : (List<GroupListEntity>) usrLists.get()) {
                ObservableList comments = Alaskaki.getUiModels().queryGroupListComments(list.uri);
                ObservableList usrItems = Alaskaki.getUiModels().queryGroupListItems(list.uri);
                // A list adds a row only when both of its queries pass this check; lists that fail
                // it are skipped and do not count toward the cap.
                if (!usrItems.isLoaded() && !comments.isLoaded()) {
                    GroupListItem gli = new GroupListItem();
                    gli.memberCount = ((List) usrItems.get()).size();
                    gli.listName = list.name;
                    gli.commentCount = ((List) comments.get()).size();
                    gli.listUri = list.uri;
                    lists.add(gli);
                    // Stops once the card's column count is reached; e.g. if defaultColumns were 3
                    // and five lists qualified, only the first three found would be kept and then
                    // sorted.
                    if (lists.size() == CardView.defaultColumns) {
                        break;
                    }
                }
            }
            // Lists whose earliest item is older come first
            Collections.sort(lists, new Comparator<GroupListItem>() {
                @Override
                public int compare(GroupListItem lo, GroupListItem ro) {
                    // Starting at Long.MAX_VALUE means a list with no items sorts after every list
                    // that has items, and two empty lists compare equal.
                    long ltimestamp = Long.MAX_VALUE;
                    long rtimestamp = Long.MAX_VALUE;
                    // Items are read again from the models on each comparison; the counts stored
                    // in GroupListItem are not used for ordering.
                    for (GroupListItemEntity entry : (List<GroupListItemEntity>) Alaskaki.getUiModels().queryGroupListItems(lo.listUri).get()) {
                        ltimestamp = Math.min(ltimestamp, entry.timestamp);
                    }
                    for (GroupListItemEntity entry : (List<GroupListItemEntity>) Alaskaki.getUiModels().queryGroupListItems(ro.listUri).get()) {
                        rtimestamp = Math.min(rtimestamp, entry.timestamp);
                    }
                    // A three-way comparison avoids the overflow that subtracting longs near
                    // MAX_VALUE could cause; e.g. 100 against 250 gives -1.
                    return ltimestamp < rtimestamp ? -1 : (ltimestamp == rtimestamp ? 0 : 1);
                }
            });
            return lists;
        }
    };
    /**
     * Holds the rendering step for this card; start() and stop() are tied to window attach and
     * detach below.
     */
    private final ObservableMonitor updateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // With no result, the title shows 0 and pending row runnables are cancelled, so none
            // can add a stale row after the clear. View more is hidden, and card visibility is
            // left as it is.
            if (GroupListCardView.this.listLoader.getItems() == null || GroupListCardView.this.listLoader.getItems().isEmpty()) {
                GroupListCardView.this.titleNum.setText("0");
                for (Runnable runnable : GroupListCardView.this.runnables) {
                    GroupListCardView.this.container.removeCallbacks(runnable);
                }
                GroupListCardView.this.container.removeAllViews();
                GroupListCardView.this.viewMoreButton.setVisibility(View.GONE);
                return;
            }
            GroupListCardView.this.setVisibility(View.VISIBLE);
            // Old rows are removed and pending runnables cancelled before new ones are posted, so
            // two quick passes cannot mix their rows.
            GroupListCardView.this.container.removeAllViews();
            if (!GroupListCardView.this.runnables.isEmpty()) {
                for (Runnable runnable : GroupListCardView.this.runnables) {
                    GroupListCardView.this.container.removeCallbacks(runnable);
                }
            }
            for (GroupListItem item : GroupListCardView.this.listLoader.getItems()) {
                Runnable runnable = new GroupListItemRunnable(item);
                GroupListCardView.this.runnables.add(runnable);
                // Posted rather than built inline; the posts run in order, so each runnable sees
                // the rows added by the ones before it.
                GroupListCardView.this.container.post(runnable);
            }
            GroupListCardView.this.titleNum.setText(String.valueOf(GroupListCardView.this.listCount));
            // View more appears only when there are more lists than rows shown, e.g. listCount 5
            // with defaultColumns 3.
            GroupListCardView.this.viewMoreButton.setVisibility(GroupListCardView.this.listCount > defaultColumns ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * Total number of the group's lists, written by listLoader.compute and read by updateTask.
     */
    private int listCount;

    /**
     * Snapshot of one list for a row. The counts are taken at compute time; the URI and name are
     * passed on when the row is tapped.
     */
    private final class GroupListItem {
        public int commentCount;
        public String listName;
        public String listUri;
        public int memberCount;

        public GroupListItem() {
        }
    }

    /**
     * Builds and adds one row when the posted runnable runs. The view's context must be an
     * Activity for the inflater cast to succeed.
     */
    private final class GroupListItemRunnable implements Runnable {
        private GroupListItem item;

        public GroupListItemRunnable(GroupListItem item) {
            this.item = item;
        }

        public final void run() {
            View itemView = ((Activity) GroupListCardView.this.getContext()).getLayoutInflater().inflate(R.layout.profile_card_view_common_item, GroupListCardView.this.container, false);
            ImageView iv = (ImageView) itemView.findViewById(R.id.card_view_icon);
            TextView listNameTV = (TextView) itemView.findViewById(R.id.card_view_title);
            TextView commentCount = (TextView) itemView.findViewById(R.id.card_view_subtitle);
            TextView memberCount = (TextView) itemView.findViewById(R.id.card_view_item_text);
            // Divider visibility comes from isAllowed, given the loaded row count and the number
            // of rows already in the container when this runs.
            itemView.findViewById(R.id.card_view_item_divider).setVisibility(GroupListCardView.isAllowed(GroupListCardView.this.listLoader.size(), GroupListCardView.this.container.getChildCount()) ? View.VISIBLE : View.GONE);
            iv.setImageResource(R.drawable.ic_lists_card);
            listNameTV.setText(this.item.listName);
            memberCount.setText(String.valueOf(this.item.memberCount));
            // The subtitle is only set and shown when there is at least one comment; with zero it
            // keeps what the layout defines.
            if (this.item.commentCount > 0) {
                // The comment count chooses the plural form and also fills the format argument,
                // e.g. 1 and 4 pick different strings.
                commentCount.setText(GroupListCardView.this.getResources().getQuantityString(R.plurals.group_profile_list_comments, this.item.commentCount, new Object[]{String.valueOf(this.item.commentCount)}));
                commentCount.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    Intent intent = new Intent(GroupListCardView.this.getContext(), GroupListItemsActivity.class);
                    // GroupListItemsActivity receives this list under the extras listUri, listName
                    // and groupUri.
                    intent.putExtra("listUri", GroupListItemRunnable.this.item.listUri);
                    intent.putExtra("listName", GroupListItemRunnable.this.item.listName);
                    intent.putExtra("groupUri", GroupListCardView.this.getGroupUri());
                    GroupListCardView.this.getContext().startActivity(intent);
                }
            });
            GroupListCardView.this.container.addView(itemView);
        }
    }

    public GroupListCardView(Context context) {
        super(context);
    }

    public GroupListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onViewMore() {
        // Does nothing without a context or a group URI.
        if (getContext() != null && !TextUtils.isEmpty(getGroupUri())) {
            Intent intent = new Intent(getContext(), GroupListsActivity.class);
            intent.putExtra("groupUri", getGroupUri());
            // An existing GroupListsActivity is
            // brought forward rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
        }
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when a group URI is set and the task is not already running, so attaching
        // again does not start it twice.
        if (!(TextUtils.isEmpty(getGroupUri()) || this.updateTask.running)) {
            this.updateTask.start();
        }
        this.title.setText(R.string.group_lobby_lists);
    }

    protected final void onDetachedFromWindow() {
        // The task is stopped and the derived list invalidated before the superclass detach runs.
        this.updateTask.stop();
        this.listLoader.invalidate();
        super.onDetachedFromWindow();
    }
}
