/*
 * Runs the whole block and unblock path on one core connection. An invite from Ravi is received
 * through ReceivedInviteTest's helper and declined with block on its screen. It is then found on
 * the blocked contacts screen and deleted there. The model's blocked-item list, observed from the
 * start, is polled at each step, as is the screen's list adapter, since changes land after the
 * clicks return.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.fragments.BlockedInvitesFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A sender blocked from the received-invite screen is listed among the blocked contacts and can be unblocked there. */
@RunWith(RobolectricTestRunner.class)
public class BlockedContactsTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void blockedInviteSenderIsListedAndUnblocked() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // Observed before anything is blocked, so its size can be polled as items arrive and
        // leave.
        ObservableList<ActivityItem> blockedItems = model.observeUserBlockedItem();
        // Invite inv2 from Ravi; the invite screen below is opened with that id.
        ReceivedInviteTest.receiveInvite(model, "inv2", "B10CB10C", "Ravi");

        // Declining the invite with "block" on its screen.
        ReceivedPendingInviteActivity invite = Robolectric.buildActivity(ReceivedPendingInviteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingInviteActivity.class)
                        .putExtra("pending_contact_id", "inv2")).setup().get();
        shadowOf(invite).clickMenuItem(R.id.ignore_pending_invite);
        // The ignore menu item's dialog is read only after the main looper has run what the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_invitation_block).performClick();
        // Blocking from the invite adds one ContactInvitation item to the observed list.
        CoreConnection.await(() -> blockedItems.size() == 1);
        ActivityItem blocked = blockedItems.get(0);
        assertEquals(ActivityItem.ActivityType.ContactInvitation, blocked.type);

        // The settings screen opens the blocked list on its invites page.
        BlockedContactsActivity screen = Robolectric.buildActivity(BlockedContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockedContactsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.blocked_items_list);
        // With one blocked item the adapter counts two rows, with Ravi's in row 0; after the
        // delete the count drops to 1.
        CoreConnection.await(() -> list.getAdapter().getCount() == 2);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.item_name);
        assertEquals("Ravi", name.getText().toString());

        // Delete on the selected row, then the confirmation.
        BlockedInvitesFragment page = (BlockedInvitesFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.blocked_contacts_fragment_container);
        // handleItemClick takes the contextual action and the selected rows, so row 0's item is
        // passed as if it had been selected in the list.
        ArrayList<Object> selected = new ArrayList<>();
        selected.add(list.getItemAtPosition(0));
        page.handleItemClick(new RoboMenuItem(R.id.contextual_delete), selected);
        // The unblock goes ahead once the positive button of this confirmation is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The model's list empties first; the screen's adapter is then polled separately down to
        // one row.
        CoreConnection.await(() -> blockedItems.size() == 0);
        assertEquals(0, blockedItems.size());
        CoreConnection.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
    }
}
