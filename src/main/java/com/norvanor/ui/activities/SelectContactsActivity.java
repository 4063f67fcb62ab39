/*
 * Lets the user pick several contacts from a searchable list, showing the picks in a horizontal
 * strip above it. The picks live in the insertion-ordered selectedUris set, which the row,
 * checkbox and strip listeners change directly. Contacts pass from the model's chat list through a
 * filter that drops chatbots, then through a text filter driven by the search box, and the list
 * adapter reads the result. onCreate must inject dependencies and bind views before those fields
 * are used.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.phone.ContactRecord;
import com.norvanor.R;
import com.norvanor.adapters.trackers.ContactCategoryEvents;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.SearchEditText;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Multi-select contact picker. It starts from the URIs under
 * "com.norvanor.selectedcontactsurisextra" and returns the chosen set under
 * "com.norvanor.selectedcontactsuris".
 */
public class SelectContactsActivity extends BaliWatchedActivity {
    EventTracker eventTracker;
    BbmdsModel dataManager;
    ContactsAdapter contactsAdapter;
    SelectedContactsAdapter selectedAdapter;
    /**
     * Insertion-ordered, so each URI keeps the position of its first pick and adding a duplicate
     * changes nothing. The strip and the returned list both follow this order.
     */
    public LinkedHashSet<String> selectedUris = new LinkedHashSet();
    private FilteredList<ContactRecord> contactsList;
    private TextFilteredList<ContactRecord> filteredContacts;
    @BindView(R.id.selected_contact_recyclerview)
    RecyclerView mSelectedContactRecyclerVew;
    @BindView(R.id.contact_recyclerview)
    RecyclerView mContactRecyclerView;
    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_search_contacts)
    SearchEditText mSearchEditText;

    /**
     * Fills in the selected and total counts. The total is the chatbot-filtered list, not the
     * search result, so typing a query does not change it. For example, 2 picks among 10
     * non-chatbot contacts give the arguments 2 and 10.
     */
    final void updateSubtitle() {
        int selected = this.selectedUris == null?0:this.selectedUris.size();
        int all = this.contactsList == null?0:this.contactsList.size();
        this.mToolbar.setSubtitle(this.getString(R.string.select_contact_subtitle, new Object[]{Integer.valueOf(selected), Integer.valueOf(all)}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_contacts);
        // Injection and ButterKnife binding run before anything else, because the toolbar, search
        // box and recycler views are used below.
        this.getActivityComponent().inject(this);
        ButterKnife.bind(this);
        this.setupToolbarWithTitle(this.mToolbar, this.getResources().getString(R.string.groups_members_title));
        ArrayList selectedUris = this.getIntent().getStringArrayListExtra("com.norvanor.selectedcontactsurisextra");
        // The preselected list is optional; without it the set starts empty.
        if(selectedUris != null) {
            this.selectedUris.addAll(selectedUris);
        }

        this.mSearchEditText.setListener(new SearchEditText.SearchListener() {
            @Override
            public final void onQueryChanged(String textFilter) {
                // The query is trimmed before filtering. The adapter is told to redraw because its
                // items come from filteredContacts.
                SelectContactsActivity.this.filteredContacts.setFilterText(textFilter.trim());
                SelectContactsActivity.this.contactsAdapter.notifyDataSetChanged();
            }
        });
        this.contactsList = new FilteredList(this.dataManager.getChatList(false)) {
            @Override
            public final boolean matches(Object input) throws ObservableException {
                ContactRecord contact = (ContactRecord)input;
                // Every contact except chatbots passes this first filter.
                return contact.type != ContactRecord.ContactType.CHATBOT;
            }
        };
        this.filteredContacts = new TextFilteredList(this.contactsList) {
            @Override
            public final boolean matches(Object input) {
                ContactRecord contactRecord = (ContactRecord)input;
                UserProfile userProfile = contactRecord.user;
                String textFilter = this.filterText;
                // With an empty query, the profile checks are skipped and the base class's match
                // decides.
                if(!TextUtils.isEmpty(textFilter)) {
                    // Matching is a case-insensitive substring test on the nickname, then
                    // vanityPin, then the first entry of pins, and the first hit returns true. For
                    // example, the query "An" becomes "an" and matches the nickname "Anna".
                    String lcFilter = textFilter.toLowerCase();
                    if(!TextUtils.isEmpty(userProfile.nickname) && userProfile.nickname.toLowerCase().contains(lcFilter)) {
                        return true;
                    }
                    if(!TextUtils.isEmpty(userProfile.vanityPin) && userProfile.vanityPin.toLowerCase().contains(lcFilter)) {
                        return true;
                    }
                    if(!userProfile.pins.isEmpty() && !TextUtils.isEmpty((String)userProfile.pins.get(0)) && ((String)userProfile.pins.get(0)).toLowerCase().contains(lcFilter)) {
                        return true;
                    }
                }

                // When no profile field matches, the decision is left to the superclass's matches.
                return super.matches(contactRecord);
            }

            @Override
            public final String textOf(Object elem) {
                return ((ContactRecord)elem).getName();
            }
        };
        this.contactsAdapter = new ContactsAdapter(this, this.mContactRecyclerView);
        this.mContactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mContactRecyclerView.setAdapter(this.contactsAdapter);
        this.selectedAdapter = new SelectedContactsAdapter(this, this.mSelectedContactRecyclerVew);
        // Reversed layout.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        llm.setStackFromEnd(true);
        this.mSelectedContactRecyclerVew.setLayoutManager(llm);
        this.mSelectedContactRecyclerVew.setAdapter(this.selectedAdapter);
        // autoScroll is turned on for the strip's adapter only, not for the contact list.
        this.selectedAdapter.autoScroll = true;
        // Shows the initial counts, which already include any preselected URIs.
        this.updateSubtitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_select_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.select_contacts_confirm:
                // The set is copied into an ArrayList,
                // which keeps the pick order.
                if(this.selectedUris != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putStringArrayListExtra("com.norvanor.selectedcontactsuris", new ArrayList(this.selectedUris));
                    this.setResult(Activity.RESULT_OK, resultIntent);
                } else {
                    this.setResult(Activity.RESULT_CANCELED);
                }

                // The done event is recorded whether the result was OK or canceled.
                this.eventTracker.initialize(ContactCategoryEvents.categoriesEditMemberDone);
                this.finish();
                result = true;
                break;
            default:
                // Other items return false without calling the superclass.
                result = false;
        }

        return result;
    }

    final class SelectedContactsAdapter extends SelectableRecyclerAdapter {
        // lets the item binders reach the activity
        final SelectContactsActivity activity = SelectContactsActivity.this;
        /**
         * Set by each SelectedContactViewHolder.createView call, so it holds the most recently
         * inflated strip item.
         */
        View rootView;

        @Override
        public final Object getItem(int position) {
            return this.uriAt(position);
        }

        SelectedContactsAdapter(Context c, RecyclerView rv) {
            super(c, rv);
        }

        /**
         * Walks the set from the start until the index matches, so each lookup takes up to
         * position steps. A position past the end returns null. For example, with the set [a, b,
         * c], position 1 returns b.
         */
        private String uriAt(int position) {
            String uri = null;
            if(!SelectContactsActivity.this.selectedUris.isEmpty()) {
                int i = 0;
                Iterator iterator = SelectContactsActivity.this.selectedUris.iterator();

                while(iterator.hasNext()) {
                    String currentUri = (String)iterator.next();
                    if(i == position) {
                        uri = currentUri;
                        break;
                    }

                    ++i;
                }
            }

            return uri;
        }

        @Override
        public final long getItemId(int position) {
            String uri = this.uriAt(position);
            // A null or empty URI gets id 0. Any other URI uses its string hash, so the same URI
            // always gets the same id.
            return TextUtils.isEmpty(uri)?0L:(long)uri.hashCode();
        }

        @Override
        public final int getItemCount() {
            return SelectContactsActivity.this.selectedUris.isEmpty()?0:SelectContactsActivity.this.selectedUris.size();
        }

        @Override
        public final ItemBinder<String> createItemHolder(ViewGroup parent, int viewType) {
            return new SelectedContactViewHolder(this);
        }

        @Override
        public final int getItemViewType(int i) {
            // There is a single view type, so every strip item is bound by the same kind of
            // holder.
            return 0;
        }
    }

    /**
     * Positions index filteredContacts.getItems(), the list after both the chatbot and the text
     * filters.
     */
    final class ContactsAdapter extends SelectableRecyclerAdapter {
        // lets the item binders reach the activity
        final SelectContactsActivity activity = SelectContactsActivity.this;

        @Override
        public final Object getItem(int position) {
            return this.recordAt(position);
        }

        ContactsAdapter(Context c, RecyclerView rv) {
            super(c, rv);
        }

        /**
         * Bounds-checked: a position at or beyond the filtered size returns null instead of
         * throwing.
         */
        private ContactRecord recordAt(int position) {
            return !SelectContactsActivity.this.filteredContacts.getItems().isEmpty() && position < SelectContactsActivity.this.filteredContacts.getItems().size()?(ContactRecord)SelectContactsActivity.this.filteredContacts.getItems().get(position):null;
        }

        @Override
        public final long getItemId(int position) {
            // The id is the record's hashCode, or 0 when the position is out of range.
            return this.recordAt(position) == null?0L:(long)this.recordAt(position).hashCode();
        }

        @Override
        public final int getItemCount() {
            // Counts the filtered items, so the list shrinks and grows as the query changes.
            return SelectContactsActivity.this.filteredContacts.getItems().size();
        }

        @Override
        public final ItemBinder<ContactRecord> createItemHolder(ViewGroup parent, int viewType) {
            return new ContactViewHolder(this);
        }

        @Override
        public final int getItemViewType(int i) {
            return 0;
        }
    }
}
