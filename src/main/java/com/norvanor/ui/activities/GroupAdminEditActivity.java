/*
 * Shows the current group's administrators and lets the user open an add-administrator screen or
 * long-press administrators to remove them. onCreate wraps the group's member list in a filtered
 * list that keeps only members whose admin flag is set, hands it to MemberAdapter, and attaches a
 * ContextualMenuHandler to the list view with this activity as its callback. populateMenu fills
 * the long-press menu and titles it with the first checked member's name. handleItemClick sends
 * one GroupMemberAdminRemove request per checked member, except a member whose uri ends in the
 * local user's id, who gets a snackbar instead. The handler's action mode is finished on pause,
 * and the handler is released on destroy.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.chat.AvatarHelper;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.d.text.FilteredList;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public final class GroupAdminEditActivity
    extends BaliGroupActivity implements ContextualMenuHandler.ContextualMenuCallback {

    /**
     * The adapter for the Group's current administrators.
     */
    MemberAdapter adapter;

    SafeValidator messageSource;

    private ContextualMenuHandler<ActiveMember> selectionHelper;
    /**
     * Created in onCreate; onCreateOptionsMenu writes the inflated menu into its primaryMenu
     * field, so it relies on onCreate having run before the options menu is built.
     */
    private ToolbarStyler actionBarHelper = null;

    /**
     * Casts the item, so anything other than an ActiveMember throws ClassCastException.
     */
    @Override
    public final String toTitle(final Object item) {
        return ((ActiveMember) item).toString();
    }

    /**
     * A plain tap while a selection is active ends the action mode instead of opening anything;
     * the null check covers calls after onDestroy has dropped the handler.
     */
    @Override
    public final void onItemClicked(final Object item) {
        if (selectionHelper != null) {
            selectionHelper.finishActionMode();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_admin_edit);

        // Set up the toolbar
        final Toolbar toolbar = findViewById(R.id.main_toolbar);
        actionBarHelper = new ToolbarStyler(this, toolbar);
        actionBarHelper.applyToolbarTheme();
        final String title = getResources().getString(R.string.group_settings_administrators);
        setupToolbarWithTitle(toolbar, title);

        // Create the list adapter
        final ObservableList list = Alaskaki.getUiModels().queryGroupMembers(groupUri);

        // Filter the list for administrators only
        final FilteredList filteredList = new FilteredList(list) {
            // Only members with admin set pass, so the adapter never sees ordinary members; the
            // cast assumes the member query yields ActiveMember objects.
            @Override
            public final boolean matches(final Object object) throws ObservableException {
                return ((ActiveMember) object).admin;
            }
        };

        // The filtered list is passed as the Value<List<ActiveMember>> that MemberAdapter binds
        // rows from.
        adapter = new MemberAdapter(filteredList);

        final ListView listView = findViewById(R.id.group_admin_list);
        listView.setAdapter(adapter);

        // This activity is both the context and the callback, so the contextual-menu methods at
        // the bottom of this class are the ones the handler uses for the list.
        selectionHelper = new ContextualMenuHandler<>(this, this, listView, R.id.main_toolbar);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.group_admin_edit_menu, menu);

        // update the toolbar helper
        actionBarHelper.primaryMenu = menu;

        // Reads back the menu just stored, so the icon swap applies to the freshly inflated menu;
        // findItem returns null when the menu resource has no add item, and the icon is then left
        // alone.
        final Menu toolbarMenu = actionBarHelper.primaryMenu;
        if (toolbarMenu != null) {
            final MenuItem addMenuItem = toolbarMenu.findItem(R.id.group_admin_add);
            if (addMenuItem != null) {
                addMenuItem.setIcon(R.drawable.ic_light_add);
            }
        }

        // Returning the base class result lets it decide whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When a menu item has been clicked, take the appropriate action.
     *
     * @param menuItem the item menu that has been clicked
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean menuHandled;
        switch (menuItem.getItemId()) {
            // The target screen must read the group under the "groupUri" key used here.
            case R.id.group_admin_add:
                Logger.logGesture("menu add onAction", GroupAdminEditActivity.class);
                final Intent addGroupAdminIntent = new Intent(this, GroupAdminAddActivity.class);
                addGroupAdminIntent.putExtra("groupUri", groupUri);
                startActivity(addGroupAdminIntent);
                menuHandled = true;
                break;

            default:
                // Any other id, such as the toolbar's up button, is left to the base class.
                menuHandled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return menuHandled;
    }

    /**
     * Ends any selection when the screen leaves the foreground, so a half-made selection does not
     * survive a pause.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (selectionHelper != null) {
            selectionHelper.finishActionMode();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The handler is released and nulled, so later calls to onItemClicked and
        // populateMenu skip it.
        if (selectionHelper != null) {
            selectionHelper.finishActionMode();
            selectionHelper.release();
            selectionHelper = null;
        }
    }

    /**
     * A simple ViewHolder for the ListView.
     */
    private final class MemberViewHolder {
        /**
         * Filled once per row in createView and read back from the row's tag in bindView.
         */
        AvatarView photo;
        TextView username;
        ImageView adminBar;
    }

    /**
     * An adapter to provide the Group Administrator list view.
     */
    public final class MemberAdapter extends ObservableValueAdapter {

        /**
         * Constructs an adapter for {@link ActiveMember}.
         *
         * @param member the resolved value of the list to display.
         */
        public MemberAdapter(final Value<List<ActiveMember>> member) {
            super(member);
        }

        /**
         * Inflates a fresh row on every call and ignores convertView; the holder is stored as the
         * tag so bindView can reach the three views without another lookup.
         */
        @Override
        public final View createView(final int position, final View convertView, final ViewGroup parent) {

            final View view = LayoutInflater.from(GroupAdminEditActivity.this)
                    .inflate(R.layout.list_item_group_member, parent, false);
            final MemberViewHolder holder = new MemberViewHolder();
            holder.photo = view.findViewById(R.id.member_photo);
            holder.username = view.findViewById(R.id.member_username);
            holder.adminBar = view.findViewById(R.id.admin_bar);
            view.setTag(holder);

            return view;
        }

        @Override
        protected final void bindView(final View rowView, final Object item) throws ObservableException {
            final ActiveMember groupMember = (ActiveMember) item;

            final MemberViewHolder holder = (MemberViewHolder) rowView.getTag();

            // A row layout without the name or photo view is left unbound; the admin bar is not
            // checked here.
            if (holder.username == null || holder.photo == null) {
                return;
            }
            // Because the list is already filtered to administrators, the bar is normally visible;
            // non-admin rows keep whatever text and image the row already had.
            holder.adminBar.setVisibility(groupMember.admin ? View.VISIBLE : View.GONE);
            if (groupMember.admin) {
                // The display name comes from the group contact looked up by uri, not from the
                // member object itself.
                final String name = Alaskaki.getUiModels().getGroupContact(groupMember.uri).displayName;
                final com.google.common.base.Optional<Value<DrawableHolder>> drawableHolderOptional = AvatarHelper.getAvatar(
                        GroupAdminEditActivity.this.getResources(),
                        groupMember);
                // getAvatar returns a Guava Optional; when it is absent the default avatar
                // drawable is shown instead.
                if (drawableHolderOptional.isPresent()) {
                    final Value<DrawableHolder> drawableHolder = drawableHolderOptional.get();
                    holder.photo.setContent(drawableHolder.get());
                } else {
                    holder.photo.setContent(R.drawable.default_avatar);
                }

                holder.username.setText(name);
                // The name is always drawn in black, whatever the theme.
                holder.username.setTextColor(Color.BLACK);
            }
        }

        /**
         * Rows are keyed by the member's uri rather than by position.
         */
        @Override
        protected final Object getKey(final Object item) {
            return ((ActiveMember) item).uri;
        }

    }

    /**
     * Returns true only for the remove action with at least one checked item; any other menu id or
     * an empty selection returns false.
     */
    @Override
    public final boolean handleItemClick(final MenuItem menuItem, final ArrayList checked) {
        boolean needsFinish = false;
        if (!checked.isEmpty()) {
            switch (menuItem.getItemId()) {
                case R.id.group_admin_remove:
                    Logger.logGesture("menu trash onClick", GroupAdminEditActivity.class);
                    // Unchecked cast: every checked element is expected to be an ActiveMember.
                    for (final ActiveMember activeMember : (ArrayList<ActiveMember>) checked) {
                        // Null members and members with an empty uri are skipped without any
                        // message.
                        if (activeMember != null && !TextUtils.isEmpty(activeMember.uri)) {
                            // Prevent self removal
                            final String activeMemberId =
                                    activeMember.uri.substring(activeMember.uri.lastIndexOf("/") + 1, activeMember.uri.length());
                            // The id is the text after the last '/', e.g. "groups/g1/members/u42"
                            // gives "u42"; a uri with no '/' is used whole. Each checked member
                            // gets either its own request or the snackbar.
                            if (!activeMemberId.equals(Alaskaki.getDataModel().getLocalUri())) {
                                final GroupStore uiModels = Alaskaki.getUiModels();
                                final String adminUri = activeMember.uri;
                                final String conversationUri = groupUri;
                                uiModels.sendRequest(new GroupService.Requests.GroupMemberAdminRemove(adminUri, conversationUri));
                            } else {
                                UiUtils.showSnackbarWithDuration(
                                        this,
                                        getResources().getString(R.string.group_edit_admin_cannot_remove_self),
                                        Snackbar.LENGTH_SHORT);
                            }
                        }
                    }
                    // Set even when every checked member was the local user and nothing was sent.
                    needsFinish = true;
                    break;

                default:
                    break;
            }
        }
        return needsFinish;
    }

    @Override
    public final void populateMenu(final ActionMode actionMode, final Menu menu, final ArrayList checked) {
        // Cleared first so repeated calls do not stack duplicate items; checked must hold at least
        // one item, because the first one names the title.
        menu.clear();
        if (actionMode != null && selectionHelper != null) {
            final MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.group_admin_edit_longpress_menu, menu);

            // show the selected group member's name as the title
            final ActiveMember activeMember = (ActiveMember) checked.get(0);
            if (activeMember != null) {
                final String title = Alaskaki.getUiModels().getGroupContact(activeMember.uri).displayName;
                // An empty display name leaves the current title in place.
                if (!title.isEmpty()) {
                    selectionHelper.setTitle(title);
                }
            }

            // Single choice keeps the selection to one member, matching the one-name title.
            selectionHelper.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

}
