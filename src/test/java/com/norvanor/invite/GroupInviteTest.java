/*
 * Checks the group form of the invite screen: openGroupInvite starts an activity from a plain host
 * activity, the recorded intent is replayed into InviteActivity, and the message view must hold
 * the default group invite text filled with the group's name.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.activities.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inviting to a group: InviteHelper opens the invite screen in its group form, which shows the group's invite message. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

    @Test
    public void invitingToAGroupShowsTheGroupsInviteMessage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        InviteHelper.openGroupInvite(from, "bbmpim://group/hikers", "Hikers", false);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // back here and used to build the screen by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        TextView message = invite.findViewById(R.id.invite_message);
        assertEquals(invite.getString(R.string.group_invite_message_default, "Hikers"), message.getText().toString());
    }
}
