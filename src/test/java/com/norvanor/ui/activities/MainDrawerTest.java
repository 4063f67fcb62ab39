/*
 * Starts the main screen signed in and scans the drawer adapter for the entry whose group is the
 * invites id. It empties the queue of activities already started, then clicks that position. The
 * next activity started must be InvitesActivity. Emptying the queue before the click makes the one
 * intent read afterwards belong to the click.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.main.drawer.DrawerAdapter;
import com.norvanor.invite.InvitesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's drawer lists its rows, and a tap on the invites row opens the invites screen. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void invitesRowOpensTheInvitesScreen() {
        CoreConnection.connectSignedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView drawer = activity.findViewById(R.id.drawer_items_list);
        // Stays -1 until a match is found; the scan does not stop early, so if several entries
        // match, the last index is used.
        int invites = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Entries that are not DrawerItem objects fail the instanceof test and are skipped.
            if (item instanceof DrawerAdapter.DrawerItem && ((DrawerAdapter.DrawerItem) item).group == DrawerAdapter.DrawerItemId.invites) {
                invites = i;
            }
        }
        // A screen the main screen's setup listener opened meanwhile is passed over.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // getView builds a row for that position because performItemClick takes a view and the
        // drawer's rows may not be laid out.
        drawer.performItemClick(drawer.getAdapter().getView(invites, null, drawer), invites, drawer.getAdapter().getItemId(invites));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(InvitesActivity.class.getName(), opened.getComponent().getClassName());
    }
}
