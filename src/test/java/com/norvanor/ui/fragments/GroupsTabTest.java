/*
 * Checks that a group created through the UI models shows up as the first row of the groups page
 * in the chats tab. The test starts MainActivity with the fromStartup extra, selects tab 0 and
 * waits for ChatTabsFragment to fill the fragment container. It then moves the pager to page 1 and
 * waits for that page's list to have rows. Row 0 is built straight from the list adapter, and its
 * title must contain the group name.
 */
package com.norvanor.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The groups page of the chats tab lists the groups the user made. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTabTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void groupMadeByTheUserIsListedOnTheGroupsPage() {
        CoreConnection.connect();
        // The request the new-group screen sends.
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupCreateNew(true, "grp-1", "Hikers"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Tab 0 is the one whose fragment, ChatTabsFragment, the next wait expects in
        // fragment_container.
        activity.getMainFragment().selectTab(0);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatTabsFragment);
        ChatTabsFragment tabs = (ChatTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tabs.viewPager.setCurrentItem(1);
        // The page's view exists only once the pager has created it.
        CoreConnection.await(() -> tabs.adapter.getItem(1).getView() != null);
        ListView list = tabs.adapter.getItem(1).getView().findViewById(R.id.chatslist);
        // Rows arrive asynchronously after the creation request.
        CoreConnection.await(() -> list.getAdapter().getCount() > 0);

        // The groups page has no header row: the group is its first row.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.chat_title);
        // contains rather than equals allows extra text around the name; the failure message shows
        // the actual title.
        assertTrue(title.getText().toString(), title.getText().toString().contains("Hikers"));
    }
}
