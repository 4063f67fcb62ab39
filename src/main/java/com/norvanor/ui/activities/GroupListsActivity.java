/*
 * Shows one group's lists as a grid and lets the user open, add or delete them. The toolbar add
 * action and the add button both start NewListActivity for the group's URI, and tapping a cell
 * starts GroupListItemsActivity for that list. Long-pressing a list whose canDelete is YES offers
 * a delete menu: onCreateContextMenu stores the list's URI in pendingDeleteListUri, and
 * onContextItemSelected sends the delete request for it. onResume and onPause start and stop the
 * toolbar's group refresher and the time-in-lists timer, and onDestroy releases the toolbar and
 * the adapter.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar;
import com.norvanor.d.text.DerivedList;
import com.norvanor.diagnostics.EventTracker.EventProperty;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupService.Requests.GroupClearSplatGroup;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservableListAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

/**
 * For use with group lists.
 */
public class GroupListsActivity extends BaliGroupActivity {
    /**
     * Assigned in onCreate from Alaskaki.getUiModels() after injection, so that value is the one
     * every query and request below uses.
     */
    protected GroupStore listManager;
    SafeValidator messageStore;
    private ListsAdapter listsAdapter;
    private GridView listsGrid;
    private View emptyLayout;

    private GroupsMainToolbar toolbar;
    private ToolbarStyler toolbarHelper = null;
    /**
     * URI of the last long-pressed deletable list, written by onCreateContextMenu and read by
     * onContextItemSelected; a long-press on a list that cannot be deleted leaves it unchanged.
     */
    private String pendingDeleteListUri;

    public GroupListsActivity() {
        super(MainActivity.class);
    }

    /**
     * Open the activity to create a new list.
     *
     * @param parent
     *            The activity to start from.
     * @param groupUri
     *            The URI for the target group.
     */
    public static void openNewList(Activity parent, String groupUri) {
        Intent intent = new Intent(parent, NewListActivity.class);
        intent.putExtra("groupUri", groupUri);
        parent.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.group_lists_menu_add:
            Logger.logGesture("Group Add List Clicked", GroupPictureActivity.class);
            GroupListsActivity.openNewList(this, groupUri);
            break;
        default:
            break;
        }
        // Returns true for every item, so even unhandled items are reported as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.group_lists_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        listManager = Alaskaki.getUiModels();

        setContentView(R.layout.activity_group_lists);

        toolbar = (GroupsMainToolbar) findViewById(R.id.main_toolbar);

        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyGroupsToolbarStyle(toolbar);

        // The title is empty; the toolbar is given groupUri so its content follows this group.
        setupToolbarWithTitle(toolbar, "");
        toolbar.setGroupUri(groupUri);

        findViewById(R.id.add_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("add list button onClick", GroupListsActivity.class);
                openNewList(GroupListsActivity.this, groupUri);
            }
        });
        // The grid and empty layout must be looked up before ListsAdapter is built, because the
        // adapter's compute() reads both.
        listsGrid = (GridView) findViewById(R.id.lists_grid);
        emptyLayout = findViewById(R.id.lists_empty_layout);

        listsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.logGesture("listgridview onItemClick", GroupListsActivity.class);
                // The position indexes the adapter's current list, and the groupUri, listUri and
                // listName extras tell the next screen which list to show.
                final GroupListEntity list = (GroupListEntity) listsAdapter.getItem(position);
                Intent intent = new Intent(GroupListsActivity.this, GroupListItemsActivity.class);
                intent.putExtra("groupUri", groupUri);
                intent.putExtra("listUri", list.uri);
                intent.putExtra("listName", list.name);
                startActivity(intent);
            }
        });
        listsAdapter = new ListsAdapter();
        listsGrid.setAdapter(listsAdapter);

        // Registering the grid makes a long-press on a cell call onCreateContextMenu with that
        // cell's position.
        registerForContextMenu(listsGrid);

        // Sent on each creation of the screen, asking the store to clear the group's Lists splat.
        listManager.sendRequest(GroupStore.DefaultGroupListener.groupClearSplatGroup(groupUri,
                GroupClearSplatGroup.ClearSplatType.Lists));

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.logGesture("ListGridview onItemLongClick", GroupListsActivity.class);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final GroupListEntity item = (GroupListEntity) listsAdapter.getItem(info.position);
        // A null item, or canDelete other than YES, adds no entries and skips super, so no menu
        // appears for that list.
        if (item != null && item.canDelete == TriState.YES) {
            pendingDeleteListUri = item.uri;
            menu.setHeaderTitle(item.name);
            menu.add(Menu.NONE, R.id.context_menu_item_groups_list_delete, Menu.NONE,
                    R.string.delete);
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.context_menu_item_groups_list_delete:
            // We have a uri of one of the lists, delete it
            listManager.sendRequest(GroupStore.DefaultGroupListener.groupListDelete(pendingDeleteListUri));
            break;
        default:
            break;
        }
        // The delete request uses whatever URI the last deletable long-press stored.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        // The timer and refresher run only between onResume and onPause, that is, while the screen
        // is in the foreground.
        Alaskaki.getEventTracker().stopActivityTimer(EventProperty.TimeInGroupLists);
        toolbar.groupRefresher.stop();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        toolbar.groupRefresher.start();

        Alaskaki.getEventTracker().startActivityTimer(EventProperty.TimeInGroupLists);
    }

    @Override
    public void onDestroy() {
        if (toolbar != null) {
            toolbar.releaseViews();
            toolbar = null;
        }
        listsAdapter.reset();
        listsAdapter = null;
        listsGrid = null;

        super.onDestroy();
    }

    /**
     * Grid adapter backed by a DerivedList that rebuilds the entries from the store's group-list
     * query.
     */
    private final class ListsAdapter extends ObservableListAdapter {
        public ListsAdapter() {
            super(new DerivedList<GroupListEntity>() {
                @Override
                protected final List<GroupListEntity> compute() {
                    List<GroupListEntity> copy = new ArrayList<GroupListEntity>();
                    ObservableList<GroupListEntity> groupLists = listManager
                            .queryGroupLists(groupUri);
                    if (!groupLists.isLoaded()) {
                        if (listsGrid.getEmptyView() == null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listsGrid.setEmptyView(emptyLayout);
                        }
                        for (int i = 0; i < groupLists.size(); i++) {
                            copy.add(groupLists.get(i));
                        }
                    }
                    return copy;
                }
            });
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            // Inflates with attachToRoot false so the grid adds the cell itself while the parent's
            // layout params still apply.
            return LayoutInflater.from(GroupListsActivity.this).inflate(R.layout.list_item_group_list, parent, false);
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            GroupListEntity list = (GroupListEntity) item;
            InlineImageTextView label = (InlineImageTextView) view.findViewById(R.id.lists_label);
            label.setText(list.name);
            TextView number = (TextView) view.findViewById(R.id.lists_number);
            // Shows the size of the list's items query as text, e.g. three items shows "3".
            number.setText(String.valueOf(listManager.queryGroupListItems(list.uri).size()));
            ImageView comment = (ImageView) view.findViewById(R.id.lists_comment);
            // INVISIBLE rather than GONE keeps the icon's space in the cell, so cells with and
            // without comments line up.
            comment.setVisibility(listManager.queryGroupListComments(list.uri).size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
