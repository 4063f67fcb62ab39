/*
 * A drop-down view that resolves a list of contacts into entries, shows one of them (or an "all"
 * state) in a selected row at the top, and reports clicks to a SelectionListener. setContacts
 * fills sharingUsers through the BrirotoManager session and then calls updateSelection, which
 * decides what the selected row shows. UserAdapter derives its rows on every call from
 * sharingUsers and from the selected row's type and user, so each change to either is followed by
 * notifyDataSetChanged. The a callback from interface j reacts to category numbers and flag bits
 * by passing this view to the affected values and refreshing the rows.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.chat.ChatConversation;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.norvanor.util.briroto.BrirotoHelper;
import com.briroto.android.a.af;
import com.briroto.android.a.al;
import com.briroto.android.a.j;
import com.briroto.android.a.n;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrirotoUserSelector extends SingleChildLayout implements j {
    private final Context context;
    private List<al> sharingUsers;
    private UserAdapter adapter;
    private ListView userList;
    private LinearLayout listContainer;
    private ImageButton toggleButton;
    /**
     * Assigned directly by callers, since there is no setter; it receives onAllSelected and
     * onUserSelected.
     */
    public BrirotoUserSelector.SelectionListener listener;
    private BrirotoUserSelectorItem allItem;
    private List<BrirotoViewerActivity.SenderInvite> contacts;
    /**
     * Id last given to setSelectedUserId; updateSelection prefers it over the single-entry default
     * whenever it resolves to a value.
     */
    private String selectedUserId;
    private BrirotoUserSelectorItem selectedItem;
    public n briroto;
    private ChatConversation theme;
    /**
     * Shared by the root, the toggle, the selected row and the all row; the switch on the view id
     * picks the action.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        public final void onClick(View v) {
            switch(v.getId()) {
                case R.id.view_briroto_user_selector_root:
                case R.id.view_briroto_user_selector_toggle:
                case R.id.view_briroto_user_selector_selected:
                    Logger.logGesture("Toggle/Selected Clicked", BrirotoUserSelector.class);
                    // Switches the list between VISIBLE and GONE. The next two lines read
                    // the new visibility, so they must stay after this one.
                    BrirotoUserSelector.this.listContainer.setVisibility(BrirotoUserSelector.this.listContainer.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                    BrirotoUserSelector.this.toggleButton.setActivated(BrirotoUserSelector.this.listContainer.getVisibility() == View.VISIBLE);
                    BrirotoUserSelector.this.selectedItem.setExpanded(BrirotoUserSelector.this.listContainer.getVisibility() == View.VISIBLE);
                    break;
                case R.id.view_briroto_user_selector_all:
                    Logger.logGesture("All Clicked", BrirotoUserSelector.class);
                    // Type 0 clears the selected row's user and makes getCount and getVisibleUser
                    // include every entry, so notifyDataSetChanged must follow for the list to
                    // rebuild from that type.
                    BrirotoUserSelector.this.selectedItem.setType(0);
                    BrirotoUserSelector.this.adapter.notifyDataSetChanged();
                    BrirotoUserSelector.this.listContainer.setVisibility(View.GONE);
                    BrirotoUserSelector.this.toggleButton.setActivated(false);
                    // The all row hides once all is chosen and becomes visible again after a
                    // single entry is picked.
                    BrirotoUserSelector.this.allItem.setVisibility(View.GONE);
                    BrirotoUserSelector.this.listener.onAllSelected();
                    break;
                default:
                    break;
            }

        }
    };
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the filtered list the adapter shows, not sharingUsers, so
            // getVisibleUser maps it back to the entry.
            al invite = BrirotoUserSelector.this.adapter.getVisibleUser(position);
            String name = BrirotoHelper.findName(invite, BrirotoUserSelector.this.contacts);
            BrirotoUserSelector.this.selectedItem.setColor(BrirotoHelper.getSide(invite, name, BrirotoUserSelector.this.theme));
            // A different instance switches the row to type 1, which makes the adapter leave this
            // entry out of the list.
            BrirotoUserSelector.this.selectedItem.setUser(invite, name);
            BrirotoUserSelector.this.selectedItem.setExpanded(false);
            // Must come after setUser: with three entries and one now selected, getCount and
            // getVisibleUser give two rows.
            BrirotoUserSelector.this.adapter.notifyDataSetChanged();
            BrirotoUserSelector.this.listContainer.setVisibility(View.GONE);
            BrirotoUserSelector.this.toggleButton.setActivated(false);
            if(BrirotoUserSelector.this.listener != null) {
                BrirotoUserSelector.this.listener.onUserSelected(BrirotoUserSelector.this.selectedItem.getUser());
            }

            BrirotoUserSelector.this.allItem.setVisibility(View.VISIBLE);
        }
    };

    public BrirotoUserSelector(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public BrirotoUserSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

    public BrirotoUserSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    /**
     * Inflates the layout into this view and wires each clickable child to clickListener. The
     * adapter is created here but is attached to userList only in setContacts, after sharingUsers
     * exists, because its methods read that list.
     */
    private void initViews() {
        View v = LayoutInflater.from(this.context).inflate(R.layout.view_briroto_user_selector, this);
        ((RelativeLayout)v.findViewById(R.id.view_briroto_user_selector_root)).setOnClickListener(this.clickListener);
        this.toggleButton = (ImageButton)v.findViewById(R.id.view_briroto_user_selector_toggle);
        this.toggleButton.setOnClickListener(this.clickListener);
        this.toggleButton.setActivated(true);
        this.selectedItem = (BrirotoUserSelectorItem)v.findViewById(R.id.view_briroto_user_selector_selected);
        this.selectedItem.setOnClickListener(this.clickListener);
        this.listContainer = (LinearLayout)v.findViewById(R.id.view_briroto_user_selector_list_container);
        this.userList = (ListView)v.findViewById(R.id.view_briroto_user_selector_list);
        this.adapter = new UserAdapter();
        this.userList.setOnItemClickListener(this.itemClickListener);
        this.allItem = (BrirotoUserSelectorItem)v.findViewById(R.id.view_briroto_user_selector_all);
        // Type 2 gives the all row its "view all" label and hides its detail lines.
        this.allItem.setType(2);
        this.allItem.setOnClickListener(this.clickListener);
    }

    /**
     * loadUsers needs a non-null contacts list, and updateSelection and the adapter read
     * sharingUsers, which stays null until this has run.
     */
    public final void setContacts(List<BrirotoViewerActivity.SenderInvite> contacts) {
        this.contacts = contacts;
        this.loadUsers();
        this.userList.setAdapter(this.adapter);
    }

    /**
     * theme only feeds the border color from BrirotoHelper.getSide; list rows pick it up on
     * rebuild, while the selected row keeps its color until it is next set.
     */
    public final void setTheme(ChatConversation theme) {
        this.theme = theme;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds sharingUsers from the same contacts and reapplies the selection before the list
     * redraws.
     */
    public final void refresh() {
        this.loadUsers();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * A contact whose inviteCode passes the w().b check is replaced by v().a(), others are looked
     * up with v().b(code), and null results are dropped, so sharingUsers can be shorter than
     * contacts.
     */
    private void loadUsers() {
        this.sharingUsers = new ArrayList<>(this.contacts.size());
        n session = BrirotoManager.getInstance().briroto;

        for(BrirotoViewerActivity.SenderInvite contact : this.contacts) {
            al invite;
            if(session.w().b(contact.inviteCode) != null) {
                invite = session.v().a();
            } else {
                invite = BrirotoManager.getInstance().briroto.v().b(contact.inviteCode);
            }

            if(invite != null) {
                this.sharingUsers.add(invite);
            }
        }

        // With exactly one entry the all row is hidden; other sizes leave its visibility as it
        // was.
        if(this.sharingUsers.size() == 1) {
            this.allItem.setVisibility(View.GONE);
        }

        this.updateSelection();
    }

    /**
     * Picks what the selected row shows: the value for selectedUserId if it resolves, else the
     * only entry when there is exactly one, else the all state. Expanded is set for a single value
     * so its updated and speed lines show.
     */
    private void updateSelection() {
        if(this.selectedUserId != null) {
            al invite;
            // This reads the public briroto field, not BrirotoManager's session, so that field
            // must be set before a non-null selected id is applied.
            if(this.briroto.w().b(this.selectedUserId) != null) {
                invite = this.briroto.v().a();
            } else {
                invite = this.briroto.v().b(this.selectedUserId);
            }

            if(invite != null) {
                String name = BrirotoHelper.findName(invite, this.contacts);
                this.selectedItem.setColor(BrirotoHelper.getSide(invite, name, this.theme));
                this.selectedItem.setUser(invite, name);
                this.selectedItem.setExpanded(true);
                return;
            }
        }

        if(this.sharingUsers.size() == 1) {
            al invite = this.sharingUsers.get(0);
            String name = BrirotoHelper.findName(invite, this.contacts);
            this.selectedItem.setColor(BrirotoHelper.getSide(invite, name, this.theme));
            this.selectedItem.setUser(invite, name);
            this.selectedItem.setExpanded(true);
        } else {
            // setType(0) clears the row's user, so the adapter lists every entry; an empty
            // sharingUsers also ends here.
            this.selectedItem.setType(0);
        }

    }

    /**
     * A null id always re-runs the selection, while a repeated non-null id is ignored. The all row
     * is made visible on each change, even when the selection falls back to type 0.
     */
    public final void setSelectedUserId(String userId) {
        if(userId == null || !userId.equals(this.selectedUserId)) {
            this.selectedUserId = userId;
            this.updateSelection();
            this.adapter.notifyDataSetChanged();
            this.allItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback from interface j; param is cast to al or af depending on the branch. Category 1
     * with bit 8192 calls invite.a(this), f().a(this) when f() is non-null, and
     * session.v().a(invite), then refreshes rows and selection; bit 16384 does the b counterparts;
     * bit 32768 refreshes the selected row if it holds that instance.
     */
    public final void a(n session, int category, int flags, Object param) {
        switch(category) {
            case 1:
                if((flags & 8192) != 0) {
                    al invite = (al)param;
                    invite.a(this);
                    session.v().a(invite);
                    af ticket = invite.f();
                    if(ticket != null) {
                        ticket.a(this);
                    }
                    this.adapter.notifyDataSetChanged();
                    this.updateSelection();
                    return;
                }

                // This branch breaks out of the switch to the notifyDataSetChanged at the end,
                // while the other category 1 branches return.
                if((flags & 16384) != 0) {
                    al invite = (al)param;
                    invite.b(this);
                    af ticket = invite.f();
                    if(ticket != null) {
                        ticket.b(this);
                    }

                    session.v().b(invite);
                } else {
                    if((flags & 32768) != 0) {
                        al invite = (al)param;
                        // Compared by reference, so only the exact instance shown is rewritten;
                        // setUser with the same instance keeps the avatar and only renews the
                        // texts.
                        if(this.selectedItem.getUser() == invite) {
                            String name = BrirotoHelper.findName(invite, this.contacts);
                            this.selectedItem.setUser(invite, name);
                        }

                        this.adapter.notifyDataSetChanged();
                    }
                    return;
                }
                break;
            // Category 2 and any unlisted category leave the view untouched.
            case 2:
            default:
                return;
            case 3:
                // Calls f().a(this) only when invite.b() is false; bits 4 and 8 call a(this) or
                // b(this) directly on an af param. This category returns without refreshing the
                // list.
                if((flags & 2) != 0) {
                    al invite = (al)param;
                    if(!invite.b()) {
                        af ticket = invite.f();
                        if(ticket != null) {
                            ticket.a(this);
                        }
                    }
                } else if((flags & 4) != 0) {
                    ((af)param).a(this);
                } else if((flags & 8) != 0) {
                    ((af)param).b(this);
                }
                return;
            // Bit 4 handles an af param and returns; bits 16 or 16384 refresh the selected row
            // when it holds the same instance, then fall through to notifyDataSetChanged.
            case 4:
                if((flags & 4) != 0) {
                    ((af)param).a(this);
                    return;
                }

                if((flags & 16) != 0 || (flags & 16384) != 0) {
                    al invite = (al)param;
                    if(this.selectedItem.getUser() == invite) {
                        String name = BrirotoHelper.findName(invite, this.contacts);
                        this.selectedItem.setUser(invite, name);
                    }
                } else {
                    return;
                }
        }

        this.adapter.notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onAllSelected();

        void onUserSelected(al user);
    }

    /**
     * Holds no state of its own; every method reads sharingUsers and selectedItem at call time.
     */
    private final class UserAdapter extends BaseAdapter implements ListAdapter {
        private UserAdapter() {
        }

        public final Object getItem(int position) {
            return this.getVisibleUser(position);
        }

        /**
         * Type 0 shows all entries; otherwise one is taken as selected and left out, so four
         * entries give three rows.
         */
        public final int getCount() {
            return BrirotoUserSelector.this.selectedItem.getType() == 0?BrirotoUserSelector.this.sharingUsers.size():BrirotoUserSelector.this.sharingUsers.size() - 1;
        }

        /**
         * Rebuilds the filtered list on each call: type 0 keeps all entries, type 1 keeps all but
         * the selected instance, and any other type keeps none.
         */
        public final al getVisibleUser(int position) {
            List users = new LinkedList();

            for(al invite : BrirotoUserSelector.this.sharingUsers) {
                if(BrirotoUserSelector.this.selectedItem.getType() == 0 || BrirotoUserSelector.this.selectedItem.getType() == 1 && BrirotoUserSelector.this.selectedItem.getUser() != invite) {
                    users.add(invite);
                }
            }

            return (al)users.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused; a new item view is built for every row.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            BrirotoUserSelectorItem item = new BrirotoUserSelectorItem(BrirotoUserSelector.this.context);
            String name = BrirotoHelper.findName(this.getVisibleUser(position), BrirotoUserSelector.this.contacts);
            item.setColor(BrirotoHelper.getSide(this.getVisibleUser(position), name, BrirotoUserSelector.this.theme));
            item.setUser(this.getVisibleUser(position), name);
            // List rows are always expanded so their updated and speed lines show.
            item.setExpanded(true);
            return item;
        }
    }
}
