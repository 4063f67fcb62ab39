/*
 * Checks that openInviteWithPin starts InviteActivity, and that the screen, built from the
 * recorded intent, shows exactly one target in its grid, labelled with the PIN through the
 * invite_activity_pin string.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.activities.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inviting a contact by PIN: InviteHelper opens the invite screen, which shows the PIN as a target. */
@RunWith(RobolectricTestRunner.class)
public class InviteByPinTest {

    @Test
    public void invitingByPinOpensTheInviteScreenWithThePinAsItsTarget() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        InviteHelper.openInviteWithPin(from, "2A4B6C8D");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        GridLayout tags = invite.findViewById(R.id.invite_grid);
        // Exactly one child: the PIN is the only invite target and nothing else is added to the
        // grid.
        assertEquals(1, tags.getChildCount());
        TextView name = tags.getChildAt(0).findViewById(R.id.list_invite_target_name);
        // The expected label is built from the same resource, so the test does not depend on its
        // wording.
        String expected = invite.getString(R.string.invite_activity_pin, "2A4B6C8D");
        assertEquals(expected, name.getText().toString());
    }
}
