/*
 * Lets the user pick group members who are not admins and make them admins. memberLoader derives
 * the non-admin members of groupUri from the GroupStore, and MemberAdapter, wrapped in a
 * ParticipantListAdapter, renders them. Tapping a row toggles its activated state and its URI in
 * selectedIds, which drive the toolbar title and the Done button. Done sends one admin-add request
 * per selected URI and finishes; the negative button finishes without sending anything.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.IndexedListValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.AvatarHelper;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ObservableListAdapter;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.ToolbarStyler;

import java.util.ArrayList;
import java.util.List;

public class GroupAdminAddActivity extends BaliGroupActivity {

    /**
     * Used for the member query, contact display names and the admin-add requests.
     */
    private final GroupStore contactStore = Alaskaki.getUiModels();
    /**
     * Selected member URIs in tap order. bindView reads this list so recycled rows show the right
     * selection.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();

    private ButtonToolbar buttonToolbar;
    private ListView userListView;
    ParticipantListAdapter memberAdapter;
    SafeValidator messageCache;
    private ToolbarStyler actionBarController = null;

    // Observable data loader, computes the data when needed.
    private final IndexedListValue<ActiveMember> memberLoader = new DerivedList<ActiveMember>() {
        // While the member query is pending an empty list is returned, so the list stays empty
        // until the data arrives. Afterwards, a copy of each member whose admin flag is false is
        // returned.
        @Override
        protected final List<ActiveMember> compute() {
            ArrayList<ActiveMember> memberList = new ArrayList<>();
            // groupUri comes from BaliGroupActivity; the raw list is cast to ActiveMember elements
            // in the loop below.
            ObservableList members = contactStore.queryGroupMembers(groupUri);
            if (members.isPending()) {
                memberList = new ArrayList<>();
            } else {
                // Build member list for group participants.
                for (final ActiveMember member : (List<ActiveMember>) members.get()) {
                    if (!member.admin) {
                        memberList.add((ActiveMember) member.copy());
                    }
                }
            }
            return memberList;
        }
    };

    /**
     * The module is registered in the constructor, so it is in place when onCreate calls
     * getActivityComponent().inject(this).
     */
    public GroupAdminAddActivity() {
        super();
        register(new ActivityModule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_admin_add);

        buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        buttonToolbar.setTitle(getResources().getString(R.string.group_settings_select_members));
        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.group_done));
        // Done stays disabled until at least one member is selected.
        buttonToolbar.setPositiveButtonEnabled(false);
        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.warn("mHeaderActionBar Negative Button Clicked", GroupAdminAddActivity.class);
                GroupAdminAddActivity.this.finish();
            }
        });
        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.warn("mHeaderActionBar Positive Button Clicked", GroupAdminAddActivity.class);
                // One request is sent per selected URI, in selection order, and the activity
                // finishes right after sending without waiting for any result.
                for (String userUri : selectedIds) {
                    contactStore.sendRequest(GroupStore.DefaultGroupListener.groupMemberAdminAdd(userUri, groupUri));
                }
                GroupAdminAddActivity.this.finish();
            }
        });
        actionBarController = new ToolbarStyler(this, buttonToolbar);
        actionBarController.applyButtonToolbarStyle(buttonToolbar, false);
        setSupportActionBar(buttonToolbar);

        // The member adapter observes memberLoader, and the participant adapter wraps it for the
        // list view.
        memberAdapter = new ParticipantListAdapter(this, new MemberAdapter(memberLoader));

        userListView = (ListView) findViewById(R.id.group_user_list);
        userListView.setAdapter(memberAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ActiveMember member = (ActiveMember) userListView.getItemAtPosition(position);
                // Selection follows the row's own activated state. For example, a first tap on an
                // unselected row activates it, adds its URI, and sets the title for a count of 1.
                boolean selected = !view.isActivated();
                view.setActivated(selected);
                if (selected) {
                    selectedIds.add(member.uri);
                } else {
                    // remove(Object) drops the URI, matching by equals.
                    selectedIds.remove(member.uri);
                }

                // The title shows the selection count while any member is selected, and falls back
                // to the select-members prompt when none are.
                if (selectedIds.size() > 0) {
                    buttonToolbar.setPositiveButtonEnabled(true);
                    buttonToolbar.setTitle(getResources().getString(R.string.group_settings_admin_add, selectedIds.size()));
                } else {
                    buttonToolbar.setPositiveButtonEnabled(false);
                    buttonToolbar.setTitle(getResources().getString(R.string.group_settings_select_members));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is resumed and paused with the activity, in step with its lifecycle.
        memberAdapter.resume();
    }

    @Override
    public void onPause() {
        memberAdapter.pause();
        super.onPause();
    }

    /**
     * Holds a row's subviews; createView stores it as the view tag and bindView reads it back.
     */
    protected final class ViewHolder {
        AvatarView avatar;
        TextView nameText;
        ImageView adminBadge;
    }

    public final class MemberAdapter extends ObservableListAdapter {

        public MemberAdapter(final IndexedListValue<ActiveMember> observableValue) {
            super(observableValue);
        }

        /**
         * The view must come from createView, because its tag is cast to ViewHolder. The name
         * comes from the group contact for the member's URI, and the default avatar is used when
         * AvatarHelper returns an absent Optional.
         */
        @Override
        public final void bindView(final View view, final Object entry)
                throws ObservableException {
            final ActiveMember member = (ActiveMember) entry;

            final ViewHolder holder = (ViewHolder) view.getTag();

            // Show avatar (icon) and display name for the member
            String name = contactStore.getGroupContact(member.uri).displayName;
            com.google.common.base.Optional<Value<DrawableHolder>> photo = AvatarHelper.getAvatar(getResources(), member);
            if (photo.isPresent()) {
                final Value<DrawableHolder> drawableHolder = photo.get();
                holder.avatar.setContent(drawableHolder.get());
            } else {
                holder.avatar.setContent(R.drawable.default_avatar);
            }
            holder.nameText.setText(name);
            holder.adminBadge.setVisibility(member.admin ? View.VISIBLE : View.GONE);
            // Both the activated state and the text color are set in each case, so a reused row
            // never keeps the previous member's selection styling.
            if (selectedIds.contains(member.uri)) {
                view.setActivated(true);
                holder.nameText.setTextColor(getResources().
                        getColor(R.color.white));
            } else {
                view.setActivated(false);
                holder.nameText.setTextColor(getResources().
                        getColor(R.color.black));
            }
        }

        @Override
        public final View createView(final int position, final View convertView,
                                        final ViewGroup parent) {
            // A new row is inflated on each call from list_item_group_member and tagged with its
            // holder.
            LayoutInflater inflater = LayoutInflater.from(GroupAdminAddActivity.this);
            // Inflate the list item group admin item.
            View view = inflater.inflate(R.layout.list_item_group_member, parent, false);

            // Create a new ViewHolder to cache the list item's subviews
            ViewHolder holder = new ViewHolder();
            holder.avatar = (AvatarView) view.findViewById(R.id.member_photo);
            holder.nameText = (TextView) view.findViewById(R.id.member_username);
            holder.adminBadge = (ImageView) view.findViewById(R.id.admin_bar);

            view.setTag(holder);

            return view;
        }
    }
}
