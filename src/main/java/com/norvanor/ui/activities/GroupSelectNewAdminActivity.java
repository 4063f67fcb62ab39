/*
 * Lists the group's non-admin members and lets the user select several of them. Tapping a row
 * toggles its activated state and adds or removes that member in selectedMembers, and the title
 * and OK button follow the count. OK sends an admin-add request for each selected member, then a
 * leave request for the group, and finishes. Rows are built by MemberAdapter with a ViewHolder
 * that binds avatar, display name and admin bar.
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
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.AvatarHelper;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.d.text.FilteredList;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ObservableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectNewAdminActivity extends BaliGroupActivity {
    private final GroupStore dataStore;
    private ButtonToolbar toolbar;
    private ListView memberList;
    private MemberAdapter adapter;
    /**
     * Kept in tap order; removal finds a member through its equals.
     */
    private final List<ActiveMember> selectedMembers;

    public GroupSelectNewAdminActivity() {
        this.dataStore = Alaskaki.getUiModels();
        this.selectedMembers = new ArrayList<>();
        register(new ActivityModule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select_new_admin);

        toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        toolbar.setTitle(getResources().getString(R.string.activity_select_new_admin_title));
        toolbar.setPositiveButtonLabel(getResources().getString(R.string.ok));
        // Stays disabled until at least one member is selected.
        toolbar.setPositiveButtonEnabled(false);
        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar NegativeButton Clicked", GroupSelectNewAdminActivity.class);
                finish();
            }
        });
        toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar PositiveButton Clicked", GroupSelectNewAdminActivity.class);
                // Each member's contact gives the Uri for the admin-add request; all of these are
                // sent before the leave request.
                for (ActiveMember member: selectedMembers) {
                    Contact memberContact = dataStore.getGroupContact(member.uri);
                    dataStore.sendRequest(GroupStore.DefaultGroupListener.groupMemberAdminAdd(memberContact.uri, groupUri));
                }
                dataStore.sendRequest(GroupStore.DefaultGroupListener.groupLeave(groupUri));
                finish();
            }
        });

        setSupportActionBar(toolbar);

        memberList = (ListView) findViewById(R.id.activity_group_select_new_admin_list);
        // Only members that are not admins yet can be selected
        adapter = new MemberAdapter(new FilteredList<ActiveMember>(this.dataStore.queryGroupMembers(groupUri)) {
            @Override
            public boolean matches(ActiveMember member) throws ObservableException {
                return !member.admin;
            }
        });
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The activated state on the row view records the selection; its new value decides
            // whether the item is added or removed.
            view.setActivated(!view.isActivated());
            if (view.isActivated()) {
                selectedMembers.add((ActiveMember) adapter.getItem(position));
            } else {
                selectedMembers.remove(adapter.getItem(position));
            }
            toolbar.setPositiveButtonEnabled(selectedMembers.size() > 0);
            // With 2 selected the selection string is formatted with 2; at 0 the plain title
            // returns.
            toolbar.setTitle(selectedMembers.size() > 0 ?
                    String.format(getResources().getString(R.string.activity_select_new_admin_title_selection), selectedMembers.size())
                    : getResources().getString(R.string.activity_select_new_admin_title));
        }
    };

    public final class MemberAdapter extends ObservableListAdapter {
        public MemberAdapter(IndexedListValue<ActiveMember> items) {
            super(items);
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and stores the holder as its tag, which bindView
            // reads back.
            View view = LayoutInflater.from(GroupSelectNewAdminActivity.this).inflate(
                    R.layout.list_item_group_member, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (AvatarView) view.findViewById(R.id.member_photo);
            holder.username = (TextView) view.findViewById(R.id.member_username);
            holder.adminBar = (ImageView) view.findViewById(R.id.admin_bar);
            view.setTag(holder);
            return view;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            ActiveMember member = (ActiveMember) item;
            ViewHolder holder = (ViewHolder) view.getTag();
            // The contact gives the display name for the member.
            Contact contact = dataStore.getGroupContact(member.uri);

            // When no avatar is available, the default drawable is shown.
            com.google.common.base.Optional<Value<DrawableHolder>> avatarValueOptional = AvatarHelper.getAvatar(getResources(), member);
            if (avatarValueOptional.isPresent()) {
                Value<DrawableHolder> drawable = avatarValueOptional.get();
                holder.avatar.setContent(drawable.get());
            } else {
                holder.avatar.setContent(R.drawable.default_avatar);
            }

            holder.username.setText(contact.displayName);
            // The bar is visible only for members whose admin flag is true.
            holder.adminBar.setVisibility(member.admin ? View.VISIBLE : View.GONE);
        }

        final class ViewHolder {
            AvatarView avatar;
            TextView username;
            ImageView adminBar;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
