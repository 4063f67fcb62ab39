/*
 * Shows blocked items under a segmented control with two options, each backed by its own fragment
 * placed in one shared container. Selecting an option tears down whichever fragment is present and
 * installs a fresh instance, then rebuilds the options menu. Position 0 is BlockedInvitesFragment
 * and position 1 is BlockedUpdatesFragment; the first is shown at creation.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.SegmentedControl;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.fragments.BlockedInvitesFragment;
import com.norvanor.ui.fragments.BlockedListFragment;
import com.norvanor.ui.fragments.BlockedUpdatesFragment;

public class BlockedContactsActivity extends BaliChildActivity implements SegmentedControl.OptionSelectedListener {
    SafeValidator messageStore;
    final Handler handler;
    protected BbmdsModel service;
    private BlockedInvitesFragment contactsFragment  = null;
    private BlockedUpdatesFragment numbersFragment = null;
    private ToolbarStyler toolbarHelper  = null;

    public BlockedContactsActivity() {
        super(SettingsCategoriesActivity.class);
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any field it may fill is used, ahead of setting the content view.
        getActivityComponent().inject(this);
        service = Alaskaki.getDataModel();
        setContentView(R.layout.activity_blocked_contacts);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(mToolbar, getResources().getString(R.string.settings_activity_blocked_contacts));
        toolbarHelper = new ToolbarStyler(this, mToolbar);
        toolbarHelper.applyToolbarTheme();
        ((SegmentedControl) findViewById(R.id.blocked_contacts_selector)).setOnOptionSelectedListener(this);
        showFragment(0);
    }

    @Override
    public final void onOptionSelected(int position) {
        showFragment(position);
        // The options menu is rebuilt after each switch so it is recreated for the newly shown
        // fragment.
        invalidateOptionsMenu();
    }

    private void showFragment(int position) {
        BlockedListFragment fragment = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fields are cleared before the switch, so the null checks below always pass and each
        // selection builds a new fragment; no tab state carries over.
        if (numbersFragment != null) {
            transaction.remove(numbersFragment);
            if (numbersFragment.getView() != null) {
                // Hiding the old view takes effect at once, whereas the removal in the transaction
                // is only applied later.
                numbersFragment.getView().setVisibility(View.GONE);
            }
            numbersFragment = null;
        }
        if (contactsFragment != null) {
            transaction.remove(contactsFragment);
            if (contactsFragment.getView() != null) {
                contactsFragment.getView().setVisibility(View.GONE);
            }
            contactsFragment = null;
        }
        switch (position) {
            case 0:
                if (contactsFragment == null) {
                    contactsFragment = new BlockedInvitesFragment();
                }
                fragment = contactsFragment;
                break;
            case 1:
                if (numbersFragment == null) {
                    numbersFragment = new BlockedUpdatesFragment();
                }
                fragment = numbersFragment;
                break;
        }
        // replace removes anything else in the container and adds the chosen fragment. commit
        // schedules the transaction rather than running it immediately.
        transaction.replace(R.id.blocked_contacts_fragment_container, fragment);
        transaction.commit();
    }
}
