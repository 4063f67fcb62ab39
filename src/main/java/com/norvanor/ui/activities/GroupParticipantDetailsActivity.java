/*
 * Lists the display names of a group's participants in a plain ListView. onCreate injects
 * dependencies and attaches an empty ArrayAdapter. onResume starts an observable monitor whose
 * evaluate rebuilds the adapter from groupController's contact list for groupUri, and onPause
 * stops it.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ContactActions.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * All participants of the group the Intent names under "groupUri" (read by BaliGroupActivity),
 * opened from the group profile's "view all"; the list follows the group while resumed.
 */
public class GroupParticipantDetailsActivity extends BaliGroupActivity {
    // Filled in by getActivityComponent().inject(this).
    SafeValidator groupMessageStore;
    GroupStore groupController;
    BbmdsModel imageLoader;
    private ArrayAdapter<String> participantNames;

    private final ObservableMonitor participantsTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            final List<ContactItem> items = groupController.getContactsList(groupUri).getItems();
            final List<String> names = new ArrayList<>();
            // Null items leave names empty, so the view shows no rows instead of the previous
            // list.
            if (items != null) {
                for (ContactItem item : items) {
                    names.add(item.displayName);
                }
            }
            // Clearing and then adding the whole list replaces every row each time evaluate runs,
            // keeping the order the store returns.
            participantNames.clear();
            participantNames.addAll(names);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before onResume, because evaluate reads groupController.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_group_participant_details);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getString(R.string.group_participants_title));
        participantNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.group_participants_list)).setAdapter(participantNames);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The monitor starts only after onCreate has built participantNames, which evaluate writes
        // into. Stopping it in onPause before super ends updates while the activity is paused.
        participantsTask.start();
    }

    @Override
    public void onPause() {
        participantsTask.stop();
        super.onPause();
    }
}
