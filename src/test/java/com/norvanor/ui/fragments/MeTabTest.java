/*
 * Checks that the Me tab's list starts with a row for the signed-in user and that the toolbar
 * shows the Me title. After a signed-in connect, MainActivity starts and tab 4 is selected. The
 * test then waits until MeTabFragment fills the fragment container and its adapter's first item is
 * a UiEvent.OpenEvent. That item's payload uri must equal the data model's self user uri.
 */
package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.adapters.MeTabAdapter;
import com.norvanor.ui.c.UiEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Me tab, opened from the main screen's bottom bar, lists the local user above its setting rows. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void meTabListsTheLocalUserFirst() {
        // The signed-in connect is used because the test later compares against getSelfUser.
        CoreConnection.connectSignedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        activity.getMainFragment().selectTab(4);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MeTabFragment);
        MeTabFragment me = (MeTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = me.getView().findViewById(R.id.me_tab_list);
        // Both conditions are awaited: items arrive asynchronously, and the row checked is the one
        // at position 0.
        CoreConnection.await(() -> list.getAdapter().getItemCount() > 0
                && ((MeTabAdapter) list.getAdapter()).items.get(0) instanceof UiEvent.OpenEvent);

        UiEvent.OpenEvent userRow = (UiEvent.OpenEvent) ((MeTabAdapter) list.getAdapter()).items.get(0);
        assertEquals(Alaskaki.getDataModel().getSelfUser().uri, userRow.payload.uri);
        // More than two rows means the user row plus at least two setting rows below it.
        assertTrue(list.getAdapter().getItemCount() > 2);
        // The tab names itself in the toolbar (not the chats tab it replaced).
        assertEquals(activity.getString(R.string.new_nav_me), String.valueOf(activity.getSupportActionBar().getTitle()));
    }
}
