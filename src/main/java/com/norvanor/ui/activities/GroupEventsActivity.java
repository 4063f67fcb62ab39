/*
 * Shows a group's upcoming calendar events as a list split into one section per day, each with a
 * header giving the date and the number of events that day. onCreate builds a DerivedList that
 * reads the group's event items from the UI models, then hands it to the inner adapter, which
 * computes section keys and binds rows and headers. Tapping a row opens the event details, and
 * long-pressing an editable event offers a delete option. The chosen event's URI is kept in a
 * field between building the context menu and handling the selected item. onResume and onPause
 * start and stop the toolbar refresher, the adapter and the activity timer as a pair.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar;
import com.norvanor.d.text.DerivedList;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.GroupEventsUpcomingEntity;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.SectionedListAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEventsActivity extends BaliGroupActivity {
    SafeValidator messageStore;
    /**
     * Set only when a context menu is built for an editable event, and read when its delete item
     * is chosen; for other events it keeps its previous value.
     */
    private String selectedEventUri;
    private Context context;
    private GroupsMainToolbar toolbar;
    private DerivedList<GroupEventsUpcomingEntity> eventsLoader;
    private ListView eventsList;
    private View emptyView;
    private GroupEventsAdapter adapter;
    private ToolbarStyler toolbarHelper = null;

    public GroupEventsActivity() {
        super(MainActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        this.context = this;
        setContentView(R.layout.activity_group_events);
        this.toolbar = (GroupsMainToolbar) findViewById(R.id.main_toolbar);
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyGroupsToolbarStyle(this.toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        this.toolbar.setGroupUri(this.groupUri);
        this.eventsLoader = new DerivedList<GroupEventsUpcomingEntity>() {
            @Override
            protected final List<GroupEventsUpcomingEntity> compute() throws ObservableException {
                List<GroupEventsUpcomingEntity> items = Alaskaki.getUiModels().getGroupEvents(GroupEventsActivity.this.groupUri).getItems();
                // A null item list becomes an empty list, so the adapter sees no rows and the
                // empty view appears instead of a failure.
                if (items == null) {
                    return new ArrayList<>();
                }
                return items;
            }
        };
        this.eventsList = (ListView) findViewById(R.id.events_list);
        this.emptyView = findViewById(R.id.events_empty_layout);
        // Registering the list makes a long press call onCreateContextMenu with
        // AdapterContextMenuInfo, which gives the row position.
        registerForContextMenu(this.eventsList);
        findViewById(R.id.add_event_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.debug("addEventButton Clicked", GroupEventsActivity.class);
                GroupEventsActivity.this.openAddEvent();
            }
        });
        // Must come after eventsLoader, eventsList and emptyView are assigned, because the adapter
        // constructor reads all three.
        this.adapter = new GroupEventsAdapter();
        this.eventsList.setAdapter(this.adapter);
        this.eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.debug("eventlistview onItemClick", GroupEventsActivity.class);
                String eventUri = ((GroupEventsUpcomingEntity) GroupEventsActivity.this.adapter.getItem(position)).uri;
                Intent intent = new Intent(GroupEventsActivity.this, GroupEventDetailsActivity.class);
                intent.putExtra("eventUri", eventUri);
                intent.putExtra("groupUri", GroupEventsActivity.this.groupUri);
                GroupEventsActivity.this.startActivity(intent);
            }
        });
        // Sent once per activity creation with the Calendar clear type, not on each resume.
        Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupClearSplatGroup(this.groupUri, com.norvanor.group.GroupService.Requests.GroupClearSplatGroup.ClearSplatType.Calendar));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.debug("EventListView onItemLongClick", GroupListsActivity.class);
        GroupEventsUpcomingEntity event = (GroupEventsUpcomingEntity) this.adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // Only events whose editable flag is TriState.YES get a header and the delete item; for
        // any other event nothing is added to the menu.
        if (event != null && event.editable == TriState.YES) {
            this.selectedEventUri = event.uri;
            menu.setHeaderTitle(event.subject);
            menu.add(Menu.NONE, R.id.context_menu_item_groups_list_delete, Menu.NONE, R.string.delete);
            super.onCreateContextMenu(menu, view, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_menu_item_groups_list_delete:
                // The removal request takes a list holding one object of the form {"uri":
                // selectedEventUri}, sent as type "groupCalendarAppointment" with the group URI as
                // its id. If put throws, the error is logged and nothing is sent.
                JSONObject object = new JSONObject();
                List<JSONObject> uris = new LinkedList<>();
                try {
                    object.put("uri", this.selectedEventUri);
                    uris.add(object);
                    Alaskaki.getUiModels().sendRequest(DefaultGroupListener.requestListRemove(uris, "groupCalendarAppointment").setId(this.groupUri));
                    break;
                } catch (JSONException ex) {
                    Logger.error(ex);
                    break;
                }
        }
        // Every selection, handled or not, is also passed to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInGroupEvents);
        // Marks notifications under this group's "groupEvents" key as read while the screen is
        // visible; onPause makes the matching call with null.
        Alaskaki.getNotificationManager().dispatchRead(GroupUtils.getGroupIgnoreNotificationKey(this.groupUri, "groupEvents"));
        this.toolbar.groupRefresher.start();
        this.adapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.toolbar.groupRefresher.stop();
        this.adapter.stop();

        // The notification and timer calls run in the reverse order of onResume.
        Alaskaki.getNotificationManager().dispatchRead(null);
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInGroupEvents);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.adapter.stop();
        // Toolbar is set to null after its views are released, so this check keeps a repeated call
        // from releasing them twice.
        if (this.toolbar != null) {
            this.toolbar.releaseViews();
            this.toolbar = null;
        }
        this.eventsList.removeAllViewsInLayout();
        this.eventsList.setOnItemClickListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_event_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_event_menu_add_event:
                Logger.debug("Group Add Event Clicked", GroupEventsActivity.class);
                openAddEvent();
                break;
        }
        // Returning true for every item means no menu selection reaches the superclass handler.
        return true;
    }

    private void openAddEvent() {
        Intent intent = new Intent(this, GroupEventsAddActivity.class);
        intent.putExtra("groupUri", this.groupUri);
        // The "new" value of newOrEdit tells the add screen to create an event rather than edit
        // one.
        intent.putExtra("newOrEdit", "new");
        startActivity(intent);
    }

    /**
     * Gets its rows from eventsLoader and groups consecutive items by the key from getSectionKey,
     * with one header per section.
     */
    private final class GroupEventsAdapter extends SectionedListAdapter {
        public GroupEventsAdapter() {
            super(GroupEventsActivity.this.eventsLoader);
            // The empty view is installed only when the list has none yet.
            if (GroupEventsActivity.this.eventsList.getEmptyView() == null) {
                GroupEventsActivity.this.emptyView.setVisibility(View.VISIBLE);
                GroupEventsActivity.this.eventsList.setEmptyView(GroupEventsActivity.this.emptyView);
            }
        }

        // Sections are grouped by day; timed events are shifted into the local time zone first
        @Override
        public final int getSectionKey(Object item) {
            GroupEventsUpcomingEntity event = (GroupEventsUpcomingEntity) item;
            // Event times are in seconds and are turned into milliseconds here. For example, a
            // timed event at 8636400 s is 23:00 UTC on day 99. With a +2 h zone offset it becomes
            // 8643600 s, which is day 100. All-day events keep their UTC date.
            long startDay = event.start * 1000L;
            if (!event.allDayEvent) {
                startDay += (long) TimeZone.getDefault().getOffset(startDay);
            }
            // The key is whole days since the epoch. Integer division drops the time of day, so
            // every event on the same local date shares one key.
            return (int) (startDay / 1000L / 86400L);
        }

        @Override
        protected final View createView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(GroupEventsActivity.this.context).inflate(R.layout.list_item_group_event, parent, false);
        }

        @Override
        protected final void bindView(View view, Object item) throws ObservableException {
            GroupEventsUpcomingEntity event = (GroupEventsUpcomingEntity) item;
            ((InlineImageTextView) view.findViewById(R.id.event_subject)).setText(event.subject);
            TextView timesView = (TextView) view.findViewById(R.id.event_times);
            if (event.allDayEvent) {
                timesView.setText(R.string.group_event_all_day);
            } else {
                // Start and end are converted from seconds to milliseconds before formatting the
                // time range.
                timesView.setText(TimeFormatter.formatTimeRange(GroupEventsActivity.this.context, event.start * 1000L, event.end * 1000L));
            }
            InlineImageTextView location = (InlineImageTextView) view.findViewById(R.id.event_location);
            // The location row is hidden for a null or empty location, and its visibility is set
            // explicitly on both branches.
            if (TextUtils.isEmpty(event.location)) {
                location.setVisibility(View.GONE);
                return;
            }
            location.setVisibility(View.VISIBLE);
            location.setText(event.location);
        }

        @Override
        public final ListHeaderView createHeaderView(ListHeaderView view) {
            // Returns the header passed in when there is one and creates a new one only when it is
            // null.
            if (view == null) {
                return new ListHeaderView(GroupEventsActivity.this.context);
            }
            return view;
        }

        @Override
        public final void bindHeaderView(ListHeaderView view, int sectionKey, List items) {
            // The date comes from the section's first item, which assumes each section holds at
            // least one entry.
            GroupEventsUpcomingEntity firstEntityInSection = (GroupEventsUpcomingEntity) items.get(0);
            if (firstEntityInSection != null) {
                // All-day events are formatted with FORMAT_UTC, matching getSectionKey, which
                // skips the zone offset for them, so the header shows the same day the event was
                // grouped under.
                view.setLeftLabel(DateFormatUtils.formatDate(GroupEventsActivity.this.context, firstEntityInSection.start * 1000L, firstEntityInSection.allDayEvent
                        ? DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                        : DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
                // The right label shows how many events the section holds.
                view.setRightLabel(items.size());
            }
        }
    }
}
