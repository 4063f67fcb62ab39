/*
 * Shows a filterable list of contact records from the data model's chat list. Chatbot records are
 * removed, and when the cloud directory is enabled a cloud-search entry is placed first.
 * AdminViewHolder picks an avatar and a label for each record and forwards taps to the public
 * listener. The observer compares the list size with lastCount on each evaluation and calls
 * notifyDataSetChanged only when the size differs. A change that keeps the same number of entries
 * therefore does not refresh the rows through it.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.phone.ContactRecord;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.util.Passphrases;

import java.util.List;

public final class AdminListAdapter extends SelectableRecyclerAdapter {
    public AdminClickListener listener;
    int lastCount = 0;
    public TextFilteredList<ContactRecord> adminList;
    /**
     * Created in the field initializer, before the constructor assigns adminList. Because evaluate
     * reads adminList, the monitor is started only as the last step of the constructor.
     */
    public ObservableMonitor observer = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            int itemCount = adminList.size();
            if (itemCount != lastCount) {
                notifyDataSetChanged();
            }
            lastCount = itemCount;
        }
    };

    public AdminListAdapter(Context context, RecyclerView rv) {
        super(context, rv);
        adminList = new TextFilteredList(Alaskaki.getDataModel().getChatList(true)) {
            @Override
            public final boolean matches(Object item) {
                ContactRecord ctx = (ContactRecord) item;
                // Chatbot records are rejected here before the superclass text match is consulted.
                if (ctx.type == ContactRecord.ContactType.CHATBOT) {
                    return false;
                }
                return super.matches(ctx);
            }

            @Override
            public final List<ContactRecord> compute()
                    throws ObservableException {
                List<ContactRecord> result = super.compute();
                // The cloud-search record is inserted at index 0 after super.compute has built the
                // list, so it heads the result and getItem(0) returns it.
                if (Alaskaki.getDataModel().isCloudDirectoryEnabled()) {
                    result.add(0, Passphrases.createSearchCloudRequest());
                }
                return result;
            }

            @Override
            public final String textOf(Object item) {
                String name = ((ContactRecord) item).getName();
                // A null name becomes an empty string, so the text filter always gets a non-null
                // value.
                return name == null ? "" : name;
            }
        };
        observer.start();
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.adminList.getItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        ContactRecord record = adminList.getItems().get(position);
        // The row id is the record's hashCode, so two records with equal hashes share an id.
        return record.hashCode();
    }

    @Override
    public final int getItemCount() {
        return this.adminList.getItems().size();
    }

    @Override
    public final ItemBinder<ContactRecord> createItemHolder(ViewGroup parent, int viewType) {
        return new AdminViewHolder();
    }

    public interface AdminClickListener {
        void onAdminClick(ContactRecord adminListItem);
    }

    protected final class AdminViewHolder implements View.OnClickListener, ItemBinder {
        private ContactRecord admin;
        private AvatarView avatar;
        private TextView username;

        @Override
        public final View createView(LayoutInflater inflater, ViewGroup parent) {
            View v = inflater.inflate(R.layout.list_item_admin, parent, false);
            avatar = (AvatarView) v.findViewById(R.id.admin_photo);
            username = (TextView) v.findViewById(R.id.admin_username);
            v.setClickable(true);
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public final void bind(Object item, int position) throws ObservableException {
            // Keeps the record for onClick; the views below are filled from it.
            this.admin = (ContactRecord) item;
            String name = admin.getName();
            try {
                // There are three cases. The cloud-search record gets a fixed drawable and a
                // localized label in place of its name, a USER record gets its user avatar, and
                // any other type falls back to its local contact.
                if (Passphrases.isCloudSearchRecord(admin)) {
                    avatar.setContent(R.drawable.find_coworker_list);
                    name = Alaskaki.getInstance().getResources().getString(R.string.cloud_directory_contact_search_coworkers);
                } else if (admin.type == ContactRecord.ContactType.USER) {
                    avatar.setContent(admin.user);
                } else {
                    avatar.setContent(admin.localContact);
                }
                username.setText(name);
                username.setTextColor(Color.BLACK);
            } catch (NullPointerException e) {
                Logger.logJson(e);
            }
        }

        @Override
        public final void recycle() {
            avatar.recycle();
        }

        @Override
        public final void onClick(View v) {
            // Taps are ignored until a listener is set and the holder has been bound at least
            // once.
            if (AdminListAdapter.this.listener != null && admin != null) {
                AdminListAdapter.this.listener.onAdminClick(admin);
            }
        }
    }
}
