/*
 * Setup step that shows a people-you-know fragment for adding friends and moves setup on when the
 * fragment's click listener fires. The has_shown_pyk_add preference is reset to false on each
 * resume and set to true just before leaving through that listener. onResume and onPause start and
 * stop a timer for the time spent on this screen.
 */
package com.norvanor.setup;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.invite.InviteHelper;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.fragments.PeopleYouKnowFragment;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TaskExecutor;

public final class PykAddFriendsActivity extends SetupLauncherActivity {
    private TaskExecutor executor = HandlerExecutor.createMainThreadExecutor();
    SuggestionSectionLoader suggestionLoader;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // suggestionLoader is injected here and must be set before the fragment below is
        // constructed with it.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_setup2_pyk_invite);
        PeopleYouKnowFragment pykInviteFragment = new PeopleYouKnowFragment(this.executor, this.suggestionLoader, InviteHelper.getInstance(this));
        pykInviteFragment.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // commit writes synchronously, so the flag is stored before the next activity
                // starts.
                Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_add", true).commit();
                PykAddFriendsActivity.this.launchNestedActivity();
            }
        };
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.setup_activity_complete_root, pykInviteFragment, "tag_pyk_invite_friends_fragment");
        // No transaction is committed once the activity is finishing.
        if (!isFinishing()) {
            transaction.commit();
            // Run the replace now, so a fragment restored without its loader is swapped out
            // before its view is made.
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Started on each resume and paired with stopActivityTimer in onPause.
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInAddFriends);
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_add", false).commit();
    }

    @Override
    protected final void onPause() {
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInAddFriends);
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
