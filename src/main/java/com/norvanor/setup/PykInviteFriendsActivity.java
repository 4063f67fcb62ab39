/*
 * Shows a single-column, sticky-header list of contacts during setup so the user can invite them,
 * then moves on when Continue is pressed. onCreate injects dependencies, inflates and binds the
 * layout, hides friend suggestions in the loader and builds a FindFriendsAdapter over that loader.
 * The adapter is resumed and paused together with the activity. Tapping a row either sends an
 * invite message to a resolved contact or opens a menu of email and SMS invite choices. The
 * has_shown_pyk_invite preference is set to false on each resume and set to true by Continue.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.norvanor.Alaskaki;
import com.norvanor.phone.LocalContact;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EmptyTrackerTwo;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.invite.InviteHelper;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.adapters.FindFriendsAdapter;
import com.norvanor.ui.dialogs.BottomSheetDialogs;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public final class PykInviteFriendsActivity extends SetupLauncherActivity {

    @BindView(R.id.inviteFriendsList)
    StickyGridHeadersGridView inviteFriendsList;
    EmptyTrackerTwo trackerAdapter;
    SuggestionSectionLoader inviteManager;

    /**
     * Main-thread executor handed to the adapter as its task runner.
     */
    TaskExecutor contactSource = HandlerExecutor.createMainThreadExecutor();
    private FindFriendsAdapter inviteFriendsAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_setup2_invite_friends_to_bbm);
        ButterKnife.bind(this);

        // Relies on inviteManager being non-null by this point; suggestions are hidden before the
        // adapter is built on the same loader.
        inviteManager.hideFriendSuggestions();
        inviteFriendsAdapter = new FindFriendsAdapter(this, inviteManager, contactSource, ImageCache.create(new ImageCache.Config(), this));

        // One column with zero spacing makes the grid behave as a plain vertical list.
        inviteFriendsList.setNumColumns(1);
        inviteFriendsList.setHorizontalSpacing(0);
        inviteFriendsList.setVerticalSpacing(0);
        inviteFriendsList.setAdapter(inviteFriendsAdapter);

        // Records the row count as it stands right after setAdapter, not any count reached later.
        Alaskaki.getEventTracker().inviteFriendsCount = inviteFriendsAdapter.getCount();
    }

    @OnClick
    public void clickContinue() {
        // commit writes synchronously, so the flag is stored before the next activity is launched.
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_invite", true).commit();
        launchNestedActivity();
    }

    @OnItemClick
    public void onItemInviteFriendListClick(final AdapterView<?> parent, final int position) {
        // Rows are cast to LocalContact, so the adapter must return that type for every clickable
        // position.
        final LocalContact item = (LocalContact) parent.getAdapter().getItem(position);

        // A resolved contact gets an invite message straight away, with a snackbar telling the
        // user.
        if (item.isResolved()) {
            Alaskaki.getEventTracker().startGroupChat();
            UiUtils.showSnackbarDefault(this, this.getString(R.string.setup_found_contact_invite_by_pin));
            final InviteHelper inviteHelper = InviteHelper.getInstance(this);
            inviteHelper.sendInviteMessage(item);
        } else {
            // An unresolved contact gets a bottom-sheet menu with one entry per available channel:
            // email, SMS, both, or none.
            Alaskaki.getEventTracker().incrementSentInviteFriends();
            final List<BottomSheetDialogs.BottomSheetItem> sheetItems = new ArrayList<>();
            if (item.hasEmails()) {
                sheetItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email,
                        new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                            @Override
                            public void onAction() {
                                // All of the contact's email addresses go into one invite, copied
                                // into an array of matching size.
                                InviteHelper.sendEmailInvite(PykInviteFriendsActivity.this, item.emails.toArray(new String[item.emails.size()]));
                            }
                        }));
            }
            if (item.hasPhones()) {
                sheetItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_sms, R.drawable.ic_invite_by_sms,
                        new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                            @Override
                            public void onAction() {
                                InviteHelper.getInstance(getApplicationContext()).sendSmsInvite(PykInviteFriendsActivity.this, item.phones);
                            }
                        }));
            }
            // The menu is shown even when the contact has neither emails nor phones, in which case
            // the item list is empty.
            InviteHelper.getInstance(this).showInviteMenu(this, sheetItems);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopActivityTimer in onPause, so time is counted only while the screen is
        // resumed.
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInInviteFriends);

        inviteFriendsAdapter.resume();

        // Runs on every resume, so a value of true set by Continue is overwritten if this screen
        // is resumed again.
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_invite", false).commit();
    }

    @Override
    protected void onPause() {
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInInviteFriends);
        super.onPause();

        inviteFriendsAdapter.pause();
    }

    @Override
    public void onBackPressed() {
        // Adds no behaviour beyond the superclass.
        super.onBackPressed();
    }

}
